package com.fenvero.acrophone.xmpp.data.bean;

import com.fenvero.acrophone.http.response.Event;

/**
 * A pushed accident alert as kept in the `accident` table: where (position, lng, lat), what (eid,
 * title, type code), when (date), the affected radius (affect) and the distance to the user.
 */
public class Accident {

	private String position;
	private String uri;
	private int id;
	private String eid;
	private String title;
	private String type;
	private double lng;
	private double lat;
	private String date;
	private String distance;
	private String affect;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAffect() {
		return affect;
	}

	public void setAffect(String affect) {
		this.affect = affect;
	}

	/**
	 * Label of an accident type code sent as text ("1" air raid ... "9" landslide); the codes are the
	 * ones of Event.getAccidentType, and anything that is not such a number gives the generic label.
	 */
	public static String getAccidentType(String type) {
		int code = 0;
		try {
			code = Integer.parseInt(type.trim());
		} catch (Exception e) {
			code = 0;
		}
		return Event.getAccidentType(code);
	}

}
