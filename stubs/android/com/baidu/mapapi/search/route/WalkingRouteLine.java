/*
 * Stand-in for the Baidu map SDK's com.baidu.mapapi.search.route.WalkingRouteLine: one walking
 * route, its start, end and steps (each with the points it passes). Reads no setting.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.List;

public class WalkingRouteLine {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<WalkingStep> steps;

    WalkingRouteLine(RouteNode starting, RouteNode terminal, List<WalkingStep> steps) {
        this.starting = starting;
        this.terminal = terminal;
        this.steps = steps;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<WalkingStep> getAllStep() {
        return steps;
    }

    public static class WalkingStep {

        private final List<LatLng> wayPoints;

        WalkingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
