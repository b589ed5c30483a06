/*
 * Holds the payload of the simple_chart endpoint: a from/to pair, bar settings, start, end and
 * expiry times, minimum and maximum values, and the quotes as rows of numbers. Gson maps the
 * snake_case keys to fields through @SerializedName. isExpired is the only member with logic;
 * every other method reads or writes a single field.
 */
package com.calvotro.imoney.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimpleChartModel {

    /**
     * barTimes, barType and weekStart are plain ints taken as sent, with no range check.
     */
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
    /**
     * Minimum and maximum bounds are floats, while the quote values are doubles.
     */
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
    /**
     * Each inner list is one JSON array of numbers. Row length is not checked, so callers must
     * test a row's size before indexing it.
     */
    private List<List<Double>> quotes;

    public int getBarTimes() {
        return barTimes;
    }

    public int getBarType() {
        return barType;
    }

    public String getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    public String getFrom() {
        return from;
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

    public long getStartTime() {
        return startTime;
    }

    public String getTo() {
        return to;
    }

    public String getType() {
        return type;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getWeekStart() {
        return weekStart;
    }

    /**
     * Treats expiredAt as seconds and multiplies by 1000 to compare it with the clock in
     * milliseconds. For example, expiredAt 1700 becomes 1,700,000 ms, which is below the current
     * time, so the model reports expired. A missing expired_at leaves 0, which also reports
     * expired.
     */
    public boolean isExpired() {
        return expiredAt * 1000 < System.currentTimeMillis();
    }

    public void setBarTimes(int barTimes) {
        this.barTimes = barTimes;
    }

    public void setBarType(int barType) {
        this.barType = barType;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public void setQuotes(List<List<Double>> quotes) {
        this.quotes = quotes;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setWeekStart(int weekStart) {
        this.weekStart = weekStart;
    }

}
