package com.bw.acrophone.Utils;

/**
 * One entry of a popup menu: its icon (0 for none) and its text, both resource ids.
 */
public class MenuBean {
	private int imageId;
	private int textId;

	public MenuBean() {
	}

	public MenuBean(int imageId, int textId) {
		this.imageId = imageId;
		this.textId = textId;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public int getTextId() {
		return textId;
	}

	public void setTextId(int textId) {
		this.textId = textId;
	}
}
