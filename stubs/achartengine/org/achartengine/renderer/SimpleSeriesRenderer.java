/*
 * Stand-in for AChartEngine, which no registry serves: only the members that the app calls.
 * SimpleSeriesRenderer: how one slice is drawn.
 */
package org.achartengine.renderer;

public class SimpleSeriesRenderer {

    private int color;
    private boolean displayChartValues;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }
}
