/*
 * Carries a shared location in a group message as a LocationInfo extension: two URLs, latitude,
 * longitude, a place name and a detailed address, all kept as strings. toXML writes six child
 * elements in a fixed order with escaped text. parseExtension reads them back into a fresh
 * instance, so the provider object holds no parsed state.
 */
package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class LocationOutLineMsgProvider implements PacketExtension,PacketExtensionProvider{
    
    public static final String NAMESPACE = "acroUC:group:location";
    public static final String ELEMENT_NAME = "LocationInfo";
    
    private String filePath;//背景url
    private String fileUrl;//地上url
    private String latitude;//纬度
    private String longitude;//经度
    private String location;//地点信息
    private String address;//详细地址
    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
    public String getFileUrl() {
        return fileUrl;
    }
    public String getLatitude() {
        return latitude;
    }
    public String getLongitude() {
        return longitude;
    }
    public String getLocation() {
        return location;
    }
    public String getAddress() {
        return address;
    }
    
    public String getFilePath() {
        return filePath;
    }
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setFilePath(String filePath) {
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
        // The child element names here must match those parseExtension looks for; renaming one on
        // either side leaves that field null after a round trip.
        String res = "<" + getElementName() + " xmlns=\"" + getNamespace() + "\">";
        res = res + "<FilePath>" + StringUtils.escapeForXML(getFilePath()) + "</FilePath>";
        res = res + "<FileUrl>" + StringUtils.escapeForXML(getFileUrl()) + "</FileUrl>";
        res = res + "<Latitude>" + StringUtils.escapeForXML(getLatitude()) + "</Latitude>";
        res = res + "<Longitude>" + StringUtils.escapeForXML(getLongitude()) + "</Longitude>";
        res = res + "<Location>" + StringUtils.escapeForXML(getLocation()) + "</Location>";
        res = res + "<Address>" + StringUtils.escapeForXML(getAddress()) + "</Address>";
        res = res + "</LocationInfo>";
        return res;
    }
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
        LocationOutLineMsgProvider msg = new LocationOutLineMsgProvider();
        // The parser is expected to stand on the LocationInfo start tag. Children are matched by
        // name in any order, missing ones stay null, and unknown ones are skipped event by event
        // until the LocationInfo end tag.
        int eventType = parser.next();
        while (!(eventType == XmlPullParser.END_TAG && ELEMENT_NAME.equals(parser.getName()))) {
                // Coordinates are not parsed as numbers here, so whatever text the sender put in
                // Latitude or Longitude is kept as it is.
                if ("FilePath".equals(parser.getName())) {
                    msg.setFilePath(parser.nextText());
                } else if ("FileUrl".equals(parser.getName())) {
                    msg.setFileUrl(parser.nextText());
                } else if ("Latitude".equals(parser.getName())) {
                    msg.setLatitude(parser.nextText());
                } else if ("Longitude".equals(parser.getName())) {
                    msg.setLongitude(parser.nextText());
                } else if ("Location".equals(parser.getName())) {
                    msg.setLocation(parser.nextText());
                } else if ("Address".equals(parser.getName())) {
                    msg.setAddress(parser.nextText());
                }
            eventType = parser.next();
        }
        return msg;
    }
    
    

}
