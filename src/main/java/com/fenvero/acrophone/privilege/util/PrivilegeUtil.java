/*
 * Defines configuration key names and their default values for login, terminal, server address and
 * user-rights settings, plus helpers for reading rights. Rights travel as one '$'-separated
 * string. isHavePrivilege splits the configured "user_rights" value into the shared static
 * PRIVILEGE_LIST the first time the list is empty, and then answers by exact string match.
 * setDefaultPrivilege writes each right into configuration as a boolean key set to true.
 * getOneParameter pulls the text between an XML-style open and close tag.
 */
package com.fenvero.acrophone.privilege.util;

import com.bw.acrophone.Engine;

import java.util.ArrayList;

public class PrivilegeUtil {

    /**
     * Single shared instance; stays null until the first getInstance call.
     */
    private static PrivilegeUtil instance = null;
    public static String LOGININFO;

    public static String IF_BY_SERVICE="ifbyservice";
    public static boolean DEFAULT_IF_BY_SERVICE=true;

    public static String UUM_USERID="uumUserID";
    public static String DEFAULT_UUM_USERID="";

    public static String UUM_PASSWORD="uumpassword";
    public static String DEFAULT_UUM_PASSWORD="";


    public static String UCID_NO_UUM="ucid_no_uum";
    public static String DEFAULT_UCID_NO_UUM="";

    public static String PASSWORD_NO_UUM="password_no_uum";
    public static String DEFAULT_PASSWORD_NO_UUM="";



    public static String PRIVILEGE_UUN_PPASSWORD="password";
    public static String PRIVILEGE_UCID="ucid";
    public static String PRIVILEGE_UC_PASSWORD="ucpassword";
    public static String PRIVILEGE_TERMINALNUMBER="terminalnumber";
    public static String PRIVILEGE_TERMINAL_PASSWORD="terminalpassword";
    public static String PRIVILEGE_TERMINALTYPE="terminaltype";
    public static String PRIVILEGE_SSLOGINIPMAIN="ssloginipmain";
    public static String PRIVILEGE_SSLOGINIPRESERVE="ssloginipreserve";
    public static String PRIVILEGE_SSLOGINPORT="ssloginport";
    public static String PRIVILEGE_INSTANTMESSAGEIP="instantmessageip";
    public static String PRIVILEGE_INSTANTMESSAGEPORT="instantmessageport";
    public static String PRIVILEGE_PRIVILEGE="privilege";


    public static String DEFAULT_PRIVILEGE_UUM_PPASSWORD="admin";
    public static String DEFAULT_PRIVILEGE_UCID="5002";
    public static String DEFAULT_PRIVILEGE_UC_PASSWORD="111111";
    public static String DEFAULT_PRIVILEGE_TERMINALNUMBER="5002";
    public static String DEFAULT_PRIVILEGE_TERMINAL_PASSWORD="111111";
    public static String DEFAULT_PRIVILEGE_TERMINALTYPE="0";
    public static String DEFAULT_PRIVILEGE_SSLOGINIPMAIN="000.000.000.000";
    public static String DEFAULT_PRIVILEGE_SSLOGINIPRESERVE="000.000.000.000";
    public static String DEFAULT_PRIVILEGE_SSLOGINPORT="5060";
    public static String DEFAULT_PRIVILEGE_INSTANTMESSAGEIP="000.000.000.000";
    public static String DEFAULT_PRIVILEGE_INSTANTMESSAGEPORT="5222";
    /**
     * Names joined by '$'; isHavePrivilege splits this when no "user_rights" value is configured.
     */
    public static String DEFAULT_PRIVILEGE_PRIVILEGE="rights_sendfile$VoiceMessagesManage$groupCreateManage$rights_sendofflinefile$rights_voice$rights_video$rights_immsg";

    public static String DEFAULT_PRIVILEGE_MAIN_SERVICEIP="203.0.113.1";
    public static String DEFAULT_PRIVILEGE_ALTER_SERVICEIP="203.0.113.2";
    public static String DEFAULT_PRIVILEGE_SERVICE_PORT="18084";

    public static String PRIVILEGE_MAIN_SERVICEIP="privilege_main_serviceip";
    public static String PRIVILEGE_ALTER_SERVICEIP="privilege_alter_serviceip";
    public static String PRIVILEGE_SERVICE_PORT="privilege_service_port";

    public static boolean DEFAULT_IF_USE_INNERNET=false;
    public static String IF_USE_INNERNET="if_use_innernet";

    /**
     * Cache of the current user's rights, shared by all callers. isHavePrivilege fills it only
     * while it is empty and nothing here refreshes it, so a later change to "user_rights" is seen
     * only after this list is cleared.
     */
    public static ArrayList<String> PRIVILEGE_LIST=new ArrayList<String>();

    public static String PRIVILEGE_VOICE_MESSAGE="VoiceMessagesManage";
//    若PRIVILEGE_VOICE_MESSAGE存在，则有语音信息权限*
    public static String PRIVILEGE_GROUP_CREATE="groupCreateManage";
//    若PRIVILEGE_GROUP_CREATE存在，则表示具备群组创建权限*
    public static String PRIVILEGE_GIS_MODULE="GISModuleManage";
//    若PRIVILEGE_GIS_MODULE存在，则表示具备GIS监控模块权限*
    public static String PRIVILEGE_RIGHT_IMMSG="rights_immsg";
//    若PRIVILEGE_RIGHT_IMMSG存在，则表示具备及时消息权限*
    public static String PRIVILEGE_RIGHT_VOICE="rights_voice";
//    若PRIVILEGE_RIGHT_VOICE存在，则表示具备语音信息权限*
    public static String PRIVILEGE_RIGHT_VIDEO="rights_video";
//    若PRIVILEGE_RIGHT_VIDEO存在，则表示具备视频对话权限*
    public static String PRIVILEGE_RIGHT_SENDFILE="rights_sendfile";
//    若PRIVILEGE_RIGHT_SENDFILE存在，则表示具备在线文件传输权限*
    public static String PRIVILEGE_RIGHT_SENDOFFLINEFILE="rights_sendofflinefile";
//    若PRIVILEGE_RIGHT_SENDOFFLINEFILE存在，则表示具备离线文件传输权限*
    public static String PRIVILEGE_RIGHTS_UNITMANAGER="rights_unitmanager";
//    若PRIVILEGE_RIGHTS_UNITMANAGER存在，则表示具备单位信息维护权限
    public static String PRIVILEGE_RIGHT_ENGINEERSIGNIN="engineerSignIn";
//    若PRIVILEGE_RIGHT_ENGINEERSIGNIN存在，则表示具备工程师签到表
    public static String PRIVILEGE_RIGHT_ENGINEEREVALUATION="engineerEvaluation";
//    若PRIVILEGE_RIGHT_ENGINEEREVALUATION存在，则表示具备工程师测评权限
    public static String PRIVILEGE_RIGHT_POC="POC";
//    若PRIVILEGE_RIGHT_POC存在，则表示具备无线视频通信系统权限
    public static String PRIVILEGE_RIGHT_BLACK_LIST="black_list";
//    若PRIVILEGE_RIGHT_BLACK_LIST存在，则表示具备黑名单管理权限

    private PrivilegeUtil() {
    }

    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check stops
     * two threads that both passed the outer check from each creating an instance.
     */
    public static PrivilegeUtil getInstance() {
        if (instance == null) {
            synchronized (PrivilegeUtil.class) {
                if (instance == null) {
                    instance = new PrivilegeUtil();
                }
            }
        }
        return instance;
    }

    /**
     *  获取字符串中的一项子串
     *  @param results 需要搜索的字符串
     *  @param tag  需要获取子串的标签
     */
    public static String getOneParameter(String results,String tag){
        // Only the first opening tag is used. For tag "ucid" and results "<ucid> 5002 </ucid>",
        // start moves past the 6-character "<ucid>", end is the index of "</ucid>", and the
        // trimmed result is "5002". A missing opening or closing tag gives "", and a null results
        // throws.
        String front="<"+tag+">";
        String back="</"+tag+">";
        int start=results.indexOf(front);
        if(start<0){
            return "";
        }
        start+=front.length();

        // Searching from start means a closing tag that appears before the opening tag is ignored.
        int end=results.indexOf(back,start);
        if(end<0){
            return "";
        }

        return results.substring(start,end).trim();
    }

    /**
     * Returns true only when an entry equals privilege exactly, case included; a null privilege
     * throws from equals.
     */
    public static boolean isHavePrivilege(String privilege){
        boolean result=false;
        if(PrivilegeUtil.PRIVILEGE_LIST==null){
            PrivilegeUtil.PRIVILEGE_LIST=new ArrayList<String>();
        }
        // Loads the list only when it is empty. For example, "a$b" gives the entries "a" and "b".
        // An empty configured string splits to one empty entry, which still counts as loaded, so
        // no reload happens later.
        if(PrivilegeUtil.PRIVILEGE_LIST.size()==0){
            String myPrivilege=Engine.getInstance().getConfigurationService().getString("user_rights",PrivilegeUtil.DEFAULT_PRIVILEGE_PRIVILEGE);
            if(myPrivilege!=null){
                // split takes a regex, so '$' must be escaped to be matched literally.
                String[] privilege_str=myPrivilege.split("\\$");
                for(int count=0;count<privilege_str.length;count++){
                    PrivilegeUtil.PRIVILEGE_LIST.add(privilege_str[count]);
                }
            }
        }

        for(int i=0;i<PRIVILEGE_LIST.size();i++){
            if(privilege.equals(PRIVILEGE_LIST.get(i))){
                result=true;
                break;
            }
        }

        return result;
    }

    /**
     * Each '$'-separated name becomes its own boolean key set to true, with a single commit after
     * all the puts. Neither PRIVILEGE_LIST nor "user_rights" is touched, so isHavePrivilege does
     * not see these values.
     */
    public static void setDefaultPrivilege(String privilege){
        String[] privilege_str=privilege.split("\\$");
        for(int count=0;count<privilege_str.length;count++){
            Engine.getInstance().getConfigurationService().putBoolean(privilege_str[count],true);
        }
        Engine.getInstance().getConfigurationService().commit();
    }
}
