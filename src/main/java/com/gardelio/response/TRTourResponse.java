/*
 * One tour service reply: the TRTour entries in DTrtouristAttraction and a separately held total,
 * which is not derived from the list's size.
 */
package com.gardelio.response;

import java.util.List;

public class TRTourResponse {
    private List<TRTour> DTrtouristAttraction;
    private int total;

    public List<TRTour> getDTrtouristAttraction() {
        return DTrtouristAttraction;
    }

    public void setDTrtouristAttraction(List<TRTour> DTrtouristAttraction) {
        this.DTrtouristAttraction = DTrtouristAttraction;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
