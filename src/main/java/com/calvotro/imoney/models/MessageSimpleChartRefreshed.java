/*
 * Event pairing a success flag with a SimpleChartModel; the one-argument constructor leaves data
 * null.
 */
package com.calvotro.imoney.models;

public class MessageSimpleChartRefreshed {

    public boolean isSuccess;
    public SimpleChartModel data;

    public MessageSimpleChartRefreshed(boolean isSuccess, SimpleChartModel data) {
        this.isSuccess = isSuccess;
        this.data = data;
    }

    public MessageSimpleChartRefreshed(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
