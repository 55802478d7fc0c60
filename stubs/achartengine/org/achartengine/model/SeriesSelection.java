/*
 * Stand-in for AChartEngine, which no registry serves: only the members that the app calls.
 * SeriesSelection: the point (pie slice) under a touch.
 */
package org.achartengine.model;

public class SeriesSelection {

    private final int pointIndex;
    private final double value;

    public SeriesSelection(int pointIndex, double value) {
        this.pointIndex = pointIndex;
        this.value = value;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public double getValue() {
        return value;
    }
}
