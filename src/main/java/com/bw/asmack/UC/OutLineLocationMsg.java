package com.bw.asmack.UC;

import org.jivesoftware.smack.packet.Message;

/**
 * Location message: the map picture uploaded by FTP and the place, in a
 * <LocationInfo xmlns="acroUC:group:location"> extension built by LocationOutLineMsgProvider.
 */
public class OutLineLocationMsg extends Message {

	private LocationOutLineMsgProvider locationInfo = new LocationOutLineMsgProvider();

	public OutLineLocationMsg() {
		super();
		addExtension(locationInfo);
	}

	public OutLineLocationMsg(String to, Message.Type type) {
		super(to, type);
		addExtension(locationInfo);
	}

	/**
	 * chat for a single peer, groupchat for a room.
	 */
	public void SetOutLineMessageType(Message.Type type) {
		setType(type);
	}

	public void setmAddress(String address) {
		locationInfo.setAddress(address);
	}

	public void setmLatitude(String latitude) {
		locationInfo.setLatitude(latitude);
	}

	public void setmLocation(String location) {
		locationInfo.setLocation(location);
	}

	public void setmLongtitude(String longitude) {
		locationInfo.setLongitude(longitude);
	}

	/**
	 * Local path of the map picture.
	 */
	public void setmFilePath(String filePath) {
		locationInfo.setFilePath(filePath);
	}

	/**
	 * FTP path of the uploaded map picture; the receiver loads the picture from it.
	 */
	public void setmFileUrl(String fileUrl) {
		locationInfo.setFileUrl(fileUrl);
	}
}
