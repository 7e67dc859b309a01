/*
 * Handles the same VoiceInfo element in the acroUC:group:voice namespace as OutLineMsgProvider.
 * parseExtension collects FileName/FileURL pairs into a new instance and into the provider's own
 * cleared list and map. toXML writes each name with its mapped value as FileName and Data
 * elements. In this code the counter print comes before the shared collections are cleared.
 */
package com.bw.asmack.UC;

import com.bw.asmack.im.comm.service.DownLoadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class OutLineVoiceMsgProvider implements PacketExtensionProvider,
        PacketExtension {
    public final static String ELEMENT_NAME = "VoiceInfo";
    public final static String NAMESPACE = "acroUC:group:voice";


    //文件名
    public List<String> fileName = new ArrayList<String>();

    //文件地址
    public Map<String, String> filePath = new HashMap<String, String>();

    /**
     * 文件名
     */
    public List<String> getFileName() {
        return fileName;
    }

    /**
     * 文件名
     */
    public void setFileName(List<String> fileName) {
        this.fileName = fileName;
    }

    /**
     * 文件地址
     */
    public Map<String, String> getFilePath() {
        return filePath;
    }

    /**
     * 文件地址
     */
    public void setFilePath(Map<String, String> filePath) {
        this.filePath = filePath;
    }


    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        // The length is read once before the loop; a name with no entry in filePath writes the
        // text null inside Data.
        int length = fileName.size();

        buf.append("<" + getElementName() + " xmlns=\"" + getNamespace() + "\">");

        String name = null;
        for (int i = 0; i < length; i++) {
            name = fileName.get(i);
            buf.append("<FileName>").append(name).append("</FileName>");
            buf.append("<Data>").append(filePath.get(name)).append("</Data>");
        }

        buf.append("</" + getElementName() + ">");
        return buf.toString();
    }


    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        boolean done = false;

        String name = null;
        OutLineVoiceMsgProvider msg = new OutLineVoiceMsgProvider();

        int lasttype = 0;
        // Each call bumps the static DownLoadService.count and prints its old value with a label.
        System.out.println(DownLoadService.count++ + "离线图片");
        // From here on, the provider's fileName and filePath reflect only the extension being
        // parsed, while msg starts with its own empty collections.
        fileName.clear();
        filePath.clear();
        while (!done) {
            // Stops at the closing VoiceInfo tag or at the end of the document.
            int eventType = parser.next();
            parser.getName();
            // the closing element tag ends the parsing
            if ((eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName()))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            }
            lasttype = eventType;

            // Only start tags are examined. nextText reads the element's text and leaves the
            // parser on its end tag, so the next call to next moves on. Each FileURL goes under
            // the last FileName seen, or under a null key if none came before it. Example:
            // FileName v.amr then FileURL u give names [v.amr] and map {v.amr=u}.
            if (eventType == XmlPullParser.START_TAG) {
                if ("FileName".equals(parser.getName())) {
                    name = parser.nextText();
                    fileName.add(name);
                    msg.getFileName().add(name);
                } else if ("FileURL".equals(parser.getName())) {
                    String filepath = parser.nextText();
                    filePath.put(name, filepath);
                    msg.getFilePath().put(name, filepath);
                }
            }
        }
        return msg;
    }
}
