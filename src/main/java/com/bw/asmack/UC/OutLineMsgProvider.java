/*
 * Reads and writes a VoiceInfo extension in the acroUC:group:voice namespace that lists file names
 * and a URL for each name. parseExtension empties the provider's own list and map. It then fills
 * them and a new instance together, pairing each FileURL with the FileName read before it, until
 * the closing VoiceInfo tag or the end of the document. toXML walks the name list in order and
 * writes each name followed by its mapped value.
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

public class OutLineMsgProvider implements PacketExtensionProvider,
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
        // Iterates over fileName by index; a name missing from filePath writes the text null
        // inside Data. Example: names [a.amr] with a.amr mapped to u1 give
        // <FileName>a.amr</FileName><Data>u1</Data>.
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
        OutLineMsgProvider msg = new OutLineMsgProvider();
        // After this clearing, the provider's collections hold only the extension being parsed,
        // while the returned msg has its own fresh collections.
        fileName.clear();
        filePath.clear();

        int lasttype = 0;
        // Every parse increments the static DownLoadService.count and prints its previous value
        // with a label.
        System.out.println(DownLoadService.count++ + "离线图片");
        while (!done) {
            // Only events returned by next() count here, because nextText() consumes the text and
            // end tag in between. The loop reads every FileName/FileURL pair and stops at the
            // closing VoiceInfo tag.
            int eventType = parser.next();
            parser.getName();
            // the end of the VoiceInfo element (or of the document) ends the parsing
            if ((eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName()))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                done = true;
            }
            lasttype = eventType;

            // Element names are matched only on start tags. A FileURL is stored under the most
            // recent FileName, and one that comes before any FileName goes under a null key. A
            // repeated name adds a second list entry, and its new URL replaces the old one.
            // Example: FileName x, FileURL u1, FileName y, FileURL u2 give names [x, y] and map
            // {x=u1, y=u2}.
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
