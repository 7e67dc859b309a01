/*
 * Holds what a login check returns (XMPP and SIP credentials, hosts and ports, terminal type,
 * privilege, error code, and user and organisation data) as plain strings, and fills them from an
 * XML reply. parser reads the stream with Android's pull parser. It copies the text of each known
 * element into a fresh instance through that field's setter and stops at the closing result tag or
 * at the end of the document. A field whose element never appears in the reply stays null. The
 * object keeps no other state, so parser can be called on any instance, even one created only to
 * call it.
 */
package com.bw.asmack.UC;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * 登录校验成功返回的信息封装对象
 *
 */
public class LoginSuccessInfo {

    /**
     * Name of the element whose closing tag ends parser(). The loop runs until it sees an END_TAG
     * with exactly this name, or the end of the document.
     */
    public static final String ELEMENT_NAME = "result";

    //状态：成功
    private String state;

    /**
     * get UC服务ID
     */
    public String getXmppUsername() {
        return xmppUsername;
    }

    /**
     * set UC服务ID
     *
     * @param xmppUsername
     */
    public void setXmppUsername(String xmppUsername) {
        this.xmppUsername = xmppUsername;
    }

    /**
     * Filled by parser from the UCId element.
     */
    private String xmppUsername;


    /**
     * get UC服务密码
     */
    public String getXmppPassword() {
        return xmppPassword;
    }

    /**
     * set UC服务密码
     *
     * @param xmppPassword
     */
    public void setXmppPassword(String xmppPassword) {
        this.xmppPassword = xmppPassword;
    }

    /**
     * Filled by parser from the passwordUC element.
     */
    private String xmppPassword;

    /**
     * get 单域SIP服务ID
     */
    public String getSipUsername() {
        return sipUsername;
    }

    /**
     * set 单域SIP服务ID
     */
    public void setSipUsername(String sipUsername) {
        this.sipUsername = sipUsername;
    }

    /**
     * Filled by parser from the terminalNumber element.
     */
    private String sipUsername;

    /**
     * get 单域SIP服务授权用户ID
     */
    public String getSipPrivateId() {
        return sipPrivateId;
    }

    /**
     * set 单域SIP服务授权用户ID
     */
    public void setSipPrivateId(String sipPrivateId) {
        this.sipPrivateId = sipPrivateId;
    }

    /**
     * Filled by parser from the authenticationUsernameSIP element.
     */
    private String sipPrivateId;

    /**
     * get SIP服务密码
     */
    public String getSipPassword() {
        return sipPassword;
    }

    /**
     * set SIP服务密码
     */
    public void setSipPassword(String sipPassword) {
        this.sipPassword = sipPassword;
    }

    /**
     * Filled by parser from the passwordSS element.
     */
    private String sipPassword;

    /**
     * get 终端类型
     */
    public String getTerminalType() {
        return terminalType;
    }

    /**
     * set 终端类型
     */
    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    private String terminalType;

    /**
     * get SIP服务内网地址
     */
    public String getSipInnerHost() {
        return sipInnerHost;
    }

    /**
     * set SIP服务内网地址
     */
    public void setSipInnerHost(String sipInnerHost) {
        this.sipInnerHost = sipInnerHost;
    }

    /**
     * Filled by parser from the SSLoginMainIP element.
     */
    private String sipInnerHost;

    /**
     * get SIP服务外网地址
     */
    public String getSipOuterHost() {
        return sipOuterHost;
    }

    /**
     * set SIP服务外网地址
     * @param sipOuterHost
     */
    public void setSipOuterHost(String sipOuterHost) {
        this.sipOuterHost = sipOuterHost;
    }

    /**
     * Filled by parser from the SSLoginReserveIP element.
     */
    private String sipOuterHost;

    /*
    *  get SIP服务端口
     */
    public String getSipPort() {
        return sipPort;
    }

    /*
     *  set SIP服务端口
     */
    public void setSipPort(String sipPort) {
        this.sipPort = sipPort;
    }

    /**
     * Kept as text exactly as the reply gives it, and nothing here checks that it is a number;
     * filled from SSLoginPort.
     */
    private String sipPort;

    /*
    *  get XMPP服务（UC服务）内网地址
     */
    public String getXmppInnerHost() {
        return xmppInnerHost;
    }

    /*
     *  set XMPP服务（UC服务）内网地址
     */
    public void setXmppInnerHost(String xmppInnerHost) {
        this.xmppInnerHost = xmppInnerHost;
    }

    /**
     * Filled by parser from the instantMessageMainIP element.
     */
    private String xmppInnerHost;

    /*
    *  get XMPP服务（UC服务）外网地址
     */
    public String getXmppOuterHost() {
        return xmppOuterHost;
    }

    /*
     *  set XMPP服务（UC服务）外网地址
     */
    public void setXmppOuterHost(String xmppOuterHost) {
        this.xmppOuterHost = xmppOuterHost;
    }

    /**
     * Filled by parser from the instantMessageReserveIP element.
     */
    private String xmppOuterHost;

    /*
    * get（UC服务）端口
     */
    public String getXmppPort() {
        return xmppPort;
    }

    /*
     *  set（UC服务）端口
     */
    public void setXmppPort(String xmppPort) {
        this.xmppPort = xmppPort;
    }

    /**
     * Kept as text and filled from instantMessagePort; nothing here checks that it is numeric.
     */
    private String xmppPort;

    /*
    *  get 虚拟机权限
     */
    public String getPrivilege() {
        return privilege;
    }

    /*
     *  set 虚拟机权限
     */
    public void setPrivilege(String privilege) {
        this.privilege = privilege;
    }

    private String privilege;

    /*
    *  get 失败时返回的错误编号
     */
    public String getErrorCode() {
        return errorCode;
    }

    /*
     *  set 失败时返回的错误编号
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Filled by parser from the errorCode element.
     */
    private String errorCode;

    /*
    *  get 服务器后台密码
     */
    public String getPassword() {
        return password;
    }

    /*
     *  set 服务器后台密码
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Filled by parser from the password element.
     */
    private String password;

    /*
    *  get 登录id
     */
    public String getUserId() {
        return userId;
    }

    /*
     *  set 登录名id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    private String userId;

    /*
     *  get 单位名称
     */
    public String getUnitName() {
        return unitName;
    }

    /*
     *  set 单位名称
     */
    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    private String unitName;

    /*
     *  get 所属组织
     */
    public String getOrganizationName() {
        return organizationName;
    }

    /*
     *  set所属组织
     */
    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    private String organizationName;

    /*
     *  get 用户id
     */
    public String getId() {
        return id;
    }

    /*
     *  set用户id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Filled by parser from the id element.
     */
    private String id;

    /**
     * get状态：成功
     */
    public String getState() {
        return state;
    }

    /**
     * 设置状态：成功
     *
     * @param state
     */
    public void setState(String state) {
        this.state = state;
    }



    /**
     * 解析登录成功返回的XML
     *
     * @param is
     * @return
     * @throws Exception
     */
    public LoginSuccessInfo parser(InputStream is) throws Exception {
        // Results go into a new object rather than this one, so the receiver's fields stay
        // untouched and the caller must use the returned value.
        LoginSuccessInfo info = new LoginSuccessInfo();
        //使用android提供的pull解析器，注意一点，这个解析器是否可用，在解析之前，最后先setInput
        XmlPullParser parser = Xml.newPullParser();
        // The parser has no input until setInput runs, so this must come before any call to next;
        // the stream is read as UTF-8.
        parser.setInput(is, "UTF-8");
        //下一个标签是什么。
        parser.next();
        //判断结束标签
        //根据解析的结果继续next：如果已经解析到当前包的结束标签并且是result的结束，跳出（结束dom解析）
        while (parser.getEventType() != XmlPullParser.END_DOCUMENT
                && (parser.getEventType() != XmlPullParser.END_TAG || !ELEMENT_NAME.equals(parser.getName()))) {

            // Each pass looks at the current event. getName is null for text events, so only tags
            // can match a known name. On a match, nextText returns the element's text and leaves
            // the parser on its end tag, and an element that holds child elements makes nextText
            // throw, which parser passes on. A repeated name overwrites the earlier value.
            // Example: for <result><state>1</state></result> the first event is the result start
            // tag, which matches nothing. next reaches the state start tag, nextText returns "1",
            // and the following next reaches the result end tag, which ends the loop.
            if ("state".equals(parser.getName())) {
                info.setState(parser.nextText());
            } else if ("errorCode".equals(parser.getName())) {
                info.setErrorCode(parser.nextText());
            } else if ("UCId".equals(parser.getName())) {
                info.setXmppUsername(parser.nextText());
            } else if ("passwordUC".equals(parser.getName())) {
                info.setXmppPassword(parser.nextText());
            } else if ("terminalNumber".equals(parser.getName())) {
                info.setSipUsername(parser.nextText());
            } else if ("authenticationUsernameSIP".equals(parser.getName())) {
                info.setSipPrivateId(parser.nextText());
            } else if ("passwordSS".equals(parser.getName())) {
                info.setSipPassword(parser.nextText());
            }else if ("terminalType".equals(parser.getName())) {
                info.setTerminalType(parser.nextText());
            }else if ("SSLoginMainIP".equals(parser.getName())) {
                info.setSipInnerHost(parser.nextText());
            } else if ("SSLoginReserveIP".equals(parser.getName())) {
                info.setSipOuterHost(parser.nextText());
            } else if ("SSLoginPort".equals(parser.getName())) {
                info.setSipPort(parser.nextText());
            }else if ("instantMessageMainIP".equals(parser.getName())) {
                info.setXmppInnerHost(parser.nextText());
            }else if ("instantMessageReserveIP".equals(parser.getName())) {
                info.setXmppOuterHost(parser.nextText());
            }else if ("instantMessagePort".equals(parser.getName())) {
                info.setXmppPort(parser.nextText());
            }else if ("privilege".equals(parser.getName())) {
                info.setPrivilege(parser.nextText());
            }else if ("password".equals(parser.getName())) {
                info.setPassword(parser.nextText());
            }else if ("userId".equals(parser.getName())) {
                info.setUserId(parser.nextText());
            }else if ("unitName".equals(parser.getName())) {
                info.setUnitName(parser.nextText());
            }else if ("organizationName".equals(parser.getName())) {
                info.setOrganizationName(parser.nextText());
            }else if ("id".equals(parser.getName())) {
                info.setId(parser.nextText());
            }
            // Runs for unmatched events as well, so unknown elements, whitespace and the end tags
            // left by nextText are stepped over one event at a time.
            parser.next();
        }
        // If the stream ends without a closing result tag, the values read so far are returned
        // without an error.
        return info;
    }


    @Override
    public String toString() {
        // Writes the fields from state through unitName as name='value' pairs on one line,
        // passwords included; null fields print as null.
        return "LoginSuccessInfo{" +
                "state='" + state + '\'' +
                ", xmppUsername='" + xmppUsername + '\'' +
                ", xmppPassword='" + xmppPassword + '\'' +
                ", sipUsername='" + sipUsername + '\'' +
                ", sipPrivateId='" + sipPrivateId + '\'' +
                ", sipPassword='" + sipPassword + '\'' +
                ", terminalType='" + terminalType + '\'' +
                ", sipInnerHost='" + sipInnerHost + '\'' +
                ", sipOuterHost='" + sipOuterHost + '\'' +
                ", sipPort='" + sipPort + '\'' +
                ", xmppInnerHost='" + xmppInnerHost + '\'' +
                ", xmppOuterHost='" + xmppOuterHost + '\'' +
                ", xmppPort='" + xmppPort + '\'' +
                ", privilege='" + privilege + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", password='" + password + '\'' +
                ", userId='" + userId + '\'' +
                ", unitName='" + unitName + '\'' +
                '}';
    }
}
