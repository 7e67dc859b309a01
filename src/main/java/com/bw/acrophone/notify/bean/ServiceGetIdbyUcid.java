/*
 * Holds the status fields and contact id taken from an XML reply. Its static parser builds one
 * from a stream by pulling events until the closing result tag and copying the text of each known
 * element into the matching field.
 */
package com.bw.acrophone.notify.bean;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * @Description :基于UCID获取人员信息
 */
public class ServiceGetIdbyUcid {
    private String state ;//状态码
    private String errorCode ;//错误码
    private String errorMessage;//错误描述
    private String enterpriseContactsId ; //人员编号

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getEnterpriseContactsId() {
        return enterpriseContactsId;
    }

    public void setEnterpriseContactsId(String enterpriseContactsId) {
        this.enterpriseContactsId = enterpriseContactsId;
    }

    public static final String ELEMENT_NAME = "result";// 根节点名称

    /**
     * Reads the stream as UTF-8. Any parse error propagates as an exception, as does a matched
     * element holding child elements, since nextText accepts only text content.
     */
    public static ServiceGetIdbyUcid parser(InputStream is) throws Exception {
        ServiceGetIdbyUcid serviceGetIdbyUcid = new ServiceGetIdbyUcid();
        XmlPullParser parser = Xml.newPullParser();

        parser.setInput(is, "UTF-8");
        // 获得触发事件的类型
        parser.next();
        // Names are matched at any depth, so a nested state element also sets the field, and a
        // repeated element keeps its last text. getName is null on text events, so those events
        // match nothing.
        while (parser.getEventType() != XmlPullParser.END_TAG || !ELEMENT_NAME.equals(parser.getName())) {
            if ("state".equals(parser.getName())) {
                serviceGetIdbyUcid.setState(parser.nextText());
            } else if ("errorCode".equals(parser.getName())) {
                serviceGetIdbyUcid.setErrorCode(parser.nextText());
            } else if ("errorMessage".equals(parser.getName())) {
                serviceGetIdbyUcid.setErrorMessage(parser.nextText());
            } else if ("enterpriseContactsId".equals(parser.getName())) {
                serviceGetIdbyUcid.setEnterpriseContactsId(parser.nextText());
            }
            parser.next();
        }
        return serviceGetIdbyUcid;
    }


    /**
     * Prints enterpriseContactsId under the label id.
     */
    @Override
    public String toString() {
        return "ServiceGetIdbyUcid{" +
                "state='" + state + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", id='" + enterpriseContactsId + '\'' +
                '}';
    }
}
