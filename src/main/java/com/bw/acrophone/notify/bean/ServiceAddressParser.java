/*
 * Reads an XML reply from a stream with a pull parser and copies the text of the state, errorCode,
 * errorMessage, name, protocol, host, port and path elements into a new ServiceAddress, stopping
 * at the closing result tag.
 */
package com.bw.acrophone.notify.bean;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ServiceAddressParser {
	public static final String ELEMENT_NAME = "result";// 根节点名称
	public static ServiceAddress parser(InputStream is) throws Exception {
		ServiceAddress add = new ServiceAddress();
		// 创建XmlPullParser解析器
		XmlPullParser parser = Xml.newPullParser();
		// 调用XmlPullParser的开始方法  参数1为xml数据源，参数2是XML的编码
		parser.setInput(is, "UTF-8");
		// 获得触发事件的类型
		parser.next();
			// The loop runs until the end tag named result. Example:
			// <result><host>h</host></result> sets host to "h" and calls no other setter.
			while(parser.getEventType()!= XmlPullParser.END_TAG || !ELEMENT_NAME.equals(parser.getName())){
				if("state".equals(parser.getName())){
					add.setState(parser.nextText());
				}else if("errorCode".equals(parser.getName())){
					add.setErrorCode(parser.nextText());
				}else if("errorMessage".equals(parser.getName())){
					add.setErrorMessage(parser.nextText());
				}else if("name".equals(parser.getName())){
					add.setName(parser.nextText());
				}else if("protocol".equals(parser.getName())){
					add.setProtocol(parser.nextText());
				}else if("host".equals(parser.getName())){
					add.setHost(parser.nextText());
				}else if("port".equals(parser.getName())){
					add.setPort(parser.nextText());
				}else if("path".equals(parser.getName())){
					add.setPath(parser.nextText());
				}
				
				parser.next();
		}
		return add;
		
	}

}
