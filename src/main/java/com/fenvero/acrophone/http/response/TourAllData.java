/*
 * Bundles three TourData values, spot, route and note, into one object. The constructor sets all
 * three together, each setter can later replace one alone, and null is accepted anywhere.
 */
package com.fenvero.acrophone.http.response;

public class TourAllData {
	// 景点
	private TourData spot;
	// 路线
	private TourData route;
	// 留言板
	private TourData note;

	public TourAllData(TourData spot, TourData route, TourData note) {

		this.spot = spot;
		this.route = route;
		this.note = note;
	}

	public TourData getSpot() {
		return spot;
	}

	public void setSpot(TourData spot) {
		this.spot = spot;
	}

	public TourData getRoute() {
		return route;
	}

	public void setRoute(TourData route) {
		this.route = route;
	}

	public TourData getNote() {
		return note;
	}

	public void setNote(TourData note) {
		this.note = note;
	}

}
