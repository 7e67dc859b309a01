/*
 * Builds and parses the group file-sharing IQ exchange. One class serves as both the outgoing
 * request and the parsed reply, and its nested Provider turns server replies into instances. A
 * request is built from an operation code, the group JID and an attribute map, and
 * getChildElementXML writes a GroupFileShare element whose type attribute and inner elements
 * follow that code. Provider.parseIQ reads replies and picks which child elements to collect from
 * the type attribute, or from the static op of the latest built request when the attribute is
 * missing. An auth reply carrying full credentials starts a service with the connection details,
 * while query and space replies fill the count and space fields.
 */
package com.bw.asmack.UC;

import android.content.Intent;
import android.os.Bundle;

import com.bw.acrophone.IMSDroid;
import com.bw.acrophone.Provider.XmlBuilder;
import com.bw.acrophone.Utils.XMPPConfiguration;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.bw.asmack.util.Util;
import com.fenvero.acrophone.xmpp.model.FileInfo;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GroupFileOpProvider extends IQ {
    // 根元素
    public static final String ELEMENT_NAME                = "GroupFileShare";
    // 群共享协议
    public static final String NAMESPACE                   = "uc.group.fileshare";
    // type属性值
    public static final String TYPE_ATT                    = "type";
    // 授权
    public static final String TYPE_ATT_AUTH               = "auth";
    // 上传
    public static final String TYPE_ATT_UPLOAD             = "upload";
    // 查询
    public static final String TYPE_ATT_QUERY              = "query";
    // 删除
    public static final String TYPE_ATT_DELETE             = "delete";
    // 空间大小
    public static final String TYPE_ATT_SPACE              = "space";
    // 授权
    public static final int     OP_AUTH                    = 0x01;
    // 上传
    public static final int     OP_UPLOAD                  = 0x02;
    // 查询
    public static final int     OP_QUERY                   = 0x03;
    // 删除
    public static final int     OP_DELETE                  = 0x04;
    // 空间大小
    public static final int     OP_SPACE                   = 0x05;
    // 当前操作的类型
    public static int           op;
    // This request's own operation, which getChildElementXML writes
    private int                 mOp;
    // 群组的jid
    public String               groupJid;
    /**
     * Filled by Provider.parseIQ from the reply's type attribute, or from the static op when the
     * attribute is missing.
     */
    public String               resultType;
    public String               errorCode;
    /**
     * totalNum, usedSpace and totalSpace hold the item attributes of query and space replies as
     * the raw strings sent, not parsed into numbers.
     */
    public String               totalNum;
    public String               usedSpace;
    public String               totalSpace;
    public List<FileInfo>       fileList;

    /**
     * The request keeps its own op, and the static op, which the reply parser falls back to,
     * becomes that of the most recently built request. Field initializers run before this body,
     * so the given map replaces the default empty one. The no-arg constructor keeps the empty map.
     */
    public GroupFileOpProvider(int op, String groupJid, Map<String, String> attMap) {
        GroupFileOpProvider.op = this.mOp = op;
        this.groupJid = groupJid;
        this.attMap = attMap;
    }

    // 传递的文件属性
    public Map<String, String> attMap = new HashMap<String, String>();

    /**
     * Used by Provider.parseIQ to build replies; mOp stays 0 and attMap stays empty.
     */
    public GroupFileOpProvider() {
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(String totalSpace) {
        this.totalSpace = totalSpace;
    }

    public String getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(String usedSpace) {
        this.usedSpace = usedSpace;
    }

    public List<FileInfo> getFileList() {
        return fileList;
    }

    public void setFileList(List<FileInfo> fileList) {
        this.fileList = fileList;
    }

    /**
     * 添加根元素：NAMESPACE，并且添加命名规则<br/>
     * 根元素为：GroupFileShare
     */
    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        // The switch follows mOp, not the static op, so a request built earlier still writes its
        // own type after another request has changed op. Each case opens the root and the item
        // element, and the item is closed after the switch for every case. If mOp matches no case,
        // as with the no-arg constructor where it stays 0, nothing is opened and only the two end
        // tags are appended.
        switch (mOp) {
        // 授权
        case OP_AUTH:
            XmlBuilder.appendTagAndType(buf, ELEMENT_NAME, "xmlns", NAMESPACE, TYPE_ATT, TYPE_ATT_AUTH);
            XmlBuilder.appendTagStart(buf, "item", "groupJid", groupJid);
            // Every attMap entry becomes an attribute of a single fileInfo element, so the map's
            // keys must be the attribute names the server expects.
            XmlBuilder.appendTagAndAttr(buf, "fileInfo", attMap);
            XmlBuilder.appendTagEnd(buf, "fileInfo");
            break;
        // 上传文件
        case OP_UPLOAD:
            XmlBuilder.appendTagAndType(buf, ELEMENT_NAME, "xmlns", NAMESPACE, TYPE_ATT, TYPE_ATT_UPLOAD);
            XmlBuilder.appendTagStart(buf, "item", "groupJid", groupJid);
            XmlBuilder.appendTagAndAttr(buf, "fileInfo", attMap);
            XmlBuilder.appendTagEnd(buf, "fileInfo");
            break;
        // 查询文件
        case OP_QUERY:
            XmlBuilder.appendTagAndType(buf, ELEMENT_NAME, "xmlns", NAMESPACE, TYPE_ATT, TYPE_ATT_QUERY);
            XmlBuilder.appendTagStart(buf, "item", "groupJid", groupJid);
            // Query puts the same map on a condition element instead of fileInfo, as filter
            // attributes.
            XmlBuilder.appendTagAndAttr(buf, "condition", attMap);
            XmlBuilder.appendTagEnd(buf, "condition");
            break;
        case OP_DELETE:
            // 删除共享文件
            XmlBuilder.appendTagAndType(buf, ELEMENT_NAME, "xmlns", NAMESPACE, TYPE_ATT, TYPE_ATT_DELETE);
            XmlBuilder.appendTagStart(buf, "item", "groupJid", groupJid);
            // Unlike the other cases, delete writes one fileInfo element per map entry, with that
            // entry as its only attribute. For example, a map holding id→7 and id2→9 yields two
            // fileInfo elements. An empty map sends the item with no fileInfo inside, and the
            // map's iteration order decides the element order.
            for (String key : attMap.keySet()) {
                XmlBuilder.appendTagStart(buf, "fileInfo", key, attMap.get(key));
                XmlBuilder.appendTagEnd(buf, "fileInfo");
            }
            break;
        case OP_SPACE:
            // Space asks only for the group's storage figures, so the item carries no child.
            XmlBuilder.appendTagAndType(buf, ELEMENT_NAME, "xmlns", NAMESPACE, TYPE_ATT, TYPE_ATT_SPACE);
            XmlBuilder.appendTagStart(buf, "item", "groupJid", groupJid);
            break;
        }
        XmlBuilder.appendTagEnd(buf, "item");
        XmlBuilder.appendTagEnd(buf, ELEMENT_NAME);
        return buf.toString();
    }

    /**
     * Registered with Smack to turn GroupFileShare replies into GroupFileOpProvider objects. It
     * holds no state of its own, and each call builds a fresh result.
     */
    public static class Provider implements IQProvider {

        public Provider() {
        }

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            LogUtils.e("#########parser----------");
            GroupFileOpProvider iq = new GroupFileOpProvider();
            // The auth reply's connection details are kept in locals and used only after the whole
            // element is read, so they can arrive in any order.
            String ip = null;
            String outerIP = null;
            String port = null;
            String user = null;
            String pwd = null;
            List<FileInfo> list = new ArrayList<FileInfo>();
            int eventType = parser.getEventType();
            String elementName = parser.getName();
            // Advances until the parser stands on the GroupFileShare start tag, whatever event
            // Smack handed over, because the type attribute can be read only there.
            while (!(eventType == XmlPullParser.START_TAG && ELEMENT_NAME.equals(elementName))) {
                eventType = parser.next();
                elementName = parser.getName();
            }
            String msgType = parser.getAttributeValue(null, "type");
            if (msgType == null) {
                // Without a type attribute, the reply is taken as answering the most recent
                // request's operation through the static op. An op outside 1–5 leaves msgType
                // null, and the loop below then only skips to the end tag.
                switch (op) {
                case OP_AUTH:
                    msgType = TYPE_ATT_AUTH;
                    break;
                case OP_UPLOAD:
                    msgType = TYPE_ATT_UPLOAD;
                    break;
                case OP_QUERY:
                    msgType = TYPE_ATT_QUERY;
                    break;
                case OP_DELETE:
                    msgType = TYPE_ATT_DELETE;
                    break;
                case OP_SPACE:
                    msgType = TYPE_ATT_SPACE;
                    break;
                }
            }

            iq.setResultType(msgType);
            eventType = parser.next();
            // Reads event by event until the GroupFileShare end tag. Each branch must advance the
            // parser (nextText also moves forward) so the loop makes progress.
            while (!(eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName()))) {
                if (TYPE_ATT_AUTH.equals(msgType)) {
                    // Names are checked on every event, not only on start tags. nextText reads the
                    // element's text and leaves the parser on its end tag.
                    if ("ip".equals(parser.getName())) {
                        ip = parser.nextText();
                    } else if ("outerIp".equals(parser.getName())) {
                        outerIP = parser.nextText();
                    } else if ("port".equals(parser.getName())) {
                        port = parser.nextText();
                    } else if ("user".equals(parser.getName())) {
                        user = parser.nextText();
                    } else if ("pwd".equals(parser.getName())) {
                        pwd = parser.nextText();
                    } else if ("error".equals(parser.getName())) {
                        iq.setErrorCode(parser.getAttributeValue(null, "code"));
                    }
                    eventType = parser.next();
                } else if (TYPE_ATT_QUERY.equals(msgType)) {
                    // The item start tag carries the totals as attributes, stored as the strings
                    // received.
                    if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                        iq.setTotalNum(parser.getAttributeValue(null, "total"));
                        iq.setTotalSpace(parser.getAttributeValue(null, "totalSpace"));
                        iq.setUsedSpace(parser.getAttributeValue(null, "usedSpace"));
                    } else if (eventType == XmlPullParser.START_TAG && "fileInfo".equals(parser.getName())) {
                        FileInfo fi = new FileInfo();
                        fi.setId(parser.getAttributeValue(null, "id"));
                        fi.setName(parser.getAttributeValue(null, "name"));
                        fi.setOwner(parser.getAttributeValue(null, "owner"));
                        fi.setPath(parser.getAttributeValue(null, "path"));
                        fi.setShareTime(parser.getAttributeValue(null, "shareTime"));
                        fi.setSize(parser.getAttributeValue(null, "size"));
                        list.add(fi);
                    }
                    eventType = parser.next();
                } else if (TYPE_ATT_SPACE.equals(msgType)) {
                    if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                        iq.setTotalNum(parser.getAttributeValue(null, "total"));
                        iq.setTotalSpace(parser.getAttributeValue(null, "totalSpace"));
                        iq.setUsedSpace(parser.getAttributeValue(null, "usedSpace"));
                    }
                    eventType = parser.next();
                } else {
                    eventType = parser.next();
                }
            }
            if (TYPE_ATT_AUTH.equals(msgType)) {
                // The service is started only when ip, port, user and pwd all arrived and no error
                // code was seen; outerIp is optional.
                if (ip != null && port != null && user != null && pwd != null && iq.getErrorCode() == null) {
                    Bundle b = new Bundle();
                    // The configured login host comes from the xmpp_host setting, with a built-in
                    // default, and is compared against the host in ConnectionUtils to pick the
                    // address.
                    String ipAddress = new XMPPConfiguration(IMSDroid.getInstance().getApplicationContext())
                            .getString("xmpp_host", "203.0.113.1");
                    // 登录地址与当前连接地址相同时用内网地址，否则优先外网地址
                    if (ConnectionUtils.host.equals(ipAddress)) {
                        b.putString("remoteAddress", ip);
                    } else {
                        // For example, when the current host differs from xmpp_host, a reply with
                        // outerIp set sends outerIp, and one without it falls back to ip.
                        if (outerIP != null) {
                            b.putString("remoteAddress", outerIP);
                        } else {
                            b.putString("remoteAddress", ip);
                        }
                    }
                    b.putString("PORT", port);
                    b.putString("userName", user);
                    b.putString("password", pwd);
                    // uploadType is fixed to groupShareFile on this path, so the receiving service
                    // gets it alongside the credentials.
                    b.putString("uploadType", "groupShareFile");

                    Intent intent = new Intent();
                    intent.putExtras(b);
                    intent.setAction(Util.CONN_UPDATE_INTENT_SERVER);
                    // setPackage limits the service intent to this app's package, because Android
                    // 5.0 and later reject implicit intents passed to startService.
                    intent.setPackage(IMSDroid.getInstance().getApplicationContext().getPackageName());
                    IMSDroid.getInstance().getApplicationContext().startService(intent);
                }
            } else if (TYPE_ATT_QUERY.equals(msgType)) {
                // Only query replies get the list; for other types fileList stays null rather than
                // empty.
                iq.setFileList(list);
            }
            return iq;
        }
    }
}
