package com.gardelio.response;

/**
 * The spots and the routes of the Tongren tour tab, fetched together.
 */
public class TRTourAll {
    // 景点
    private TRTourResponse spot;
    // 路线
    private TRTourResponse route;

    public TRTourAll(TRTourResponse spot, TRTourResponse route) {
        this.spot = spot;
        this.route = route;
    }

    public TRTourResponse getSpot() {
        return spot;
    }

    public void setSpot(TRTourResponse spot) {
        this.spot = spot;
    }

    public TRTourResponse getRoute() {
        return route;
    }

    public void setRoute(TRTourResponse route) {
        this.route = route;
    }
}
