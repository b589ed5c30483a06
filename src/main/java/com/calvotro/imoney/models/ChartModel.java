package com.calvotro.imoney.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson fills this from api/rates/chart: the keys of api/rates/simple_chart plus the spots shown
 * under the chart. Times are epoch seconds; each quote is [time, value].
 */
public class ChartModel {

    @SerializedName("bar_times")
    private int barTimes;
    @SerializedName("bar_type")
    private int barType;
    private String duration;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("expired_at")
    private long expiredAt;
    private String from;
    @SerializedName("max_value")
    private float maxValue;
    @SerializedName("min_value")
    private float minValue;
    @SerializedName("start_time")
    private long startTime;
    private String to;
    private String type;
    @SerializedName("updated_at")
    private long updatedAt;
    @SerializedName("week_start")
    private int weekStart;
    private List<List<Double>> quotes;
    private List<Spot> spots;

    public int getBarTimes() {
        return barTimes;
    }

    public int getBarType() {
        return barType;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public List<List<Double>> getQuotes() {
        return quotes;
    }

    public List<Spot> getSpots() {
        return spots;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getWeekStart() {
        return weekStart;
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
