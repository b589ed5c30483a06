package com.calvotro.imoney.models;

import java.util.List;

/**
 * Gson fills this from api/rates/chart: the keys of api/rates/simple_chart plus the spots shown
 * under the chart. Times are epoch seconds; each quote is [time, value].
 */
public class ChartModel extends SimpleChartModel {

    private List<Spot> spots;

    public List<Spot> getSpots() {
        return spots;
    }

    /**
     * One figure under the chart: title, value text and its colour as hex without '#'.
     */
    public static class Spot {
        private String title;
        private String subtitle;
        private String color;

        public String getColor() {
            return color;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }
    }
}
