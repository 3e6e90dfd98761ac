/*
 * Holds the two endpoints of a directions request in one shared static instance, each as a text
 * label plus an optional Position. initialize sets all four fields, and swap exchanges the ends as
 * pairs. setFrom and setTp replace a label and clear its Position, so a coordinate from an earlier
 * choice is not kept with new text.
 */
package com.map.geokit.extended;

import com.mirivex.android.Position;

public class DirectionsHelper {

    public static DirectionsHelper instance = new DirectionsHelper();


    public Position fromPosition = null;

    public Position toPosition = null;

    public String from = "";

    public String to = "";

    public void initialize(String from, String to, Position fromPosition, Position toPosition) {
        this.from = from;
        this.to = to;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    public void swap() {
        String fromTemp = from;
        Position fromPositionTemp = this.fromPosition;
        this.from = to;
        this.fromPosition = this.toPosition;
        this.to = fromTemp;
        this.toPosition = fromPositionTemp;
    }

    public void setFrom(String from) {
        this.from = from;
        this.fromPosition = null;
    }

    public void setTp(String to) {
        this.to = to;
        this.toPosition = null;
    }

}
