/*
 * Event holding a chart refresh's success flag and a ChartModel, which stays null when the
 * one-argument constructor is used.
 */
package com.calvotro.imoney.models;

public class MessageChartRefreshed {

    public boolean isSuccess;
    public ChartModel data;

    public MessageChartRefreshed(boolean isSuccess, ChartModel data) {
        this.isSuccess = isSuccess;
        this.data = data;
    }

    public MessageChartRefreshed(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
