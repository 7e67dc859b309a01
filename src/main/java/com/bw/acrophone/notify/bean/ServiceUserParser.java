/*
 * Turns an XML reply into a User. A pull parser walks the stream one event at a time until the
 * closing result tag, and each tag whose name matches a known field has its text copied into the
 * corresponding User setter. Elements with other names are stepped over without effect, and every
 * value is kept as a raw string.
 */
package com.bw.acrophone.notify.bean;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ServiceUserParser {
    public static final String ELEMENT_NAME = "result";// 根节点名称
    /**
     * Parse errors propagate to the caller, and a User is returned only after the loop sees the
     * closing result tag.
     */
    public static User parser(InputStream is) throws Exception {
        User user = new User();
        // 创建XmlPullParser解析器
        XmlPullParser parser = Xml.newPullParser();
        // 调用XmlPullParser的开始方法  参数1为xml数据源，参数2是XML的编码
        parser.setInput(is, "UTF-8");
        // 获得触发事件的类型
        parser.next();
        // The loop ends only on an END_TAG named result, so a start tag named result, or an end
        // tag of another element, keeps it going. Example: <result><id>7</id><mobile/></result>
        // sets id to "7" and sets mobile to the empty string, because nextText returns an empty
        // string when a start tag is followed directly by its end tag.
        while(parser.getEventType()!= XmlPullParser.END_TAG || !ELEMENT_NAME.equals(parser.getName())){
            // Each nextText call leaves the parser on the matched element's end tag, so the next()
            // at the bottom moves past that tag and the loop never sees it. An element with child
            // elements makes nextText throw.
            if("state".equals(parser.getName())){
                user.setState(parser.nextText());
            }else if("errorCode".equals(parser.getName())){
                user.setErrorCode(parser.nextText());
            }else if("id".equals(parser.getName())){
                user.setId(parser.nextText());
            }else if ("name".equals(parser.getName())){
                user.setName(parser.nextText());
            }else if ("organizationId".equals(parser.getName())){
                user.setOrganizationId(parser.nextText());
            }else if ("userId".equals(parser.getName())){
                user.setUserId(parser.nextText());
            }else if ("unit".equals(parser.getName())){
                user.setUnit(parser.nextText());
            }else if ("password".equals(parser.getName())){
                user.setPassword(parser.nextText());
            }else if ("startDate".equals(parser.getName())){
                user.setStartDate(parser.nextText());
            }else if ("endDate".equals(parser.getName())){
                user.setEndDate(parser.nextText());
            }else if ("UCId".equals(parser.getName())){
                user.setUCId(parser.nextText());
            }else if ("passwordUC".equals(parser.getName())){
                user.setPasswordUC(parser.nextText());
            }else if ("terminalNumberId".equals(parser.getName())){
                user.setTerminalNumberId(parser.nextText());
            }else if ("email".equals(parser.getName())){
                user.setEmail(parser.nextText());
            }else if ("terminalNumber".equals(parser.getName())){
                user.setTerminalNumber(parser.nextText());
            }else if ("authenticationUsernameSIP".equals(parser.getName())){
                user.setAuthenticationUsernameSIP(parser.nextText());
            }else if ("passwordSS".equals(parser.getName())){
                user.setPasswordSS(parser.nextText());
            }else if ("serviceLevel".equals(parser.getName())){
                user.setServiceLevel(parser.nextText());
            }else if ("terminalType".equals(parser.getName())){
                user.setTerminalType(parser.nextText());
            }else if ("externalServerID".equals(parser.getName())){
                user.setExternalServerID(parser.nextText());
            }else if ("isOrNotManager".equals(parser.getName())){
                user.setIsOrNotManager(parser.nextText());
            }else if ("isOrNotOrganizationManager".equals(parser.getName())){
                user.setIsOrNotOrganizationManager(parser.nextText());
            }else if ("organizationManageId".equals(parser.getName())){
                user.setOrganizationManageId(parser.nextText());
            }else if ("premiumSubscriptionsList".equals(parser.getName())){
                user.setPremiumSubscriptionsList(parser.nextText());
            }else if ("organizationVisibilityList".equals(parser.getName())){
                user.setOrganizationVisibilityList(parser.nextText());
            }else if ("expTag".equals(parser.getName())){
                user.setExpTag(parser.nextText());
            }else if ("telephone".equals(parser.getName())){
                user.setTelephone(parser.nextText());
            }else if ("mobile".equals(parser.getName())){
                user.setMobile(parser.nextText());
            }else if ("email".equals(parser.getName())){
                user.setEmail(parser.nextText());
            }else if ("address".equals(parser.getName())){
                user.setAddress(parser.nextText());
            }else if ("memo".equals(parser.getName())){
                user.setMemo(parser.nextText());
            }else if ("reserveNumber1".equals(parser.getName())){
                user.setReserveNumber1(parser.nextText());
            }else if ("reserveNumber2".equals(parser.getName())){
                user.setReserveNumber2(parser.nextText());
            }else if ("reserveNumber3".equals(parser.getName())){
                user.setReserveNumber3(parser.nextText());
            }

            // Advances one event per pass, including text and whitespace events, whose null name
            // matches no branch.
            parser.next();
        }
        return user;

    }
}
