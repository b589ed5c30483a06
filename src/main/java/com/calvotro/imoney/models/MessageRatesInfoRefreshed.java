/*
 * Event pairing a success flag with a RatesInfoModel; the one-argument constructor leaves data
 * null.
 */
package com.calvotro.imoney.models;

public class MessageRatesInfoRefreshed {

    public boolean isSuccess;
    public RatesInfoModel data;

    public MessageRatesInfoRefreshed(boolean isSuccess, RatesInfoModel data) {
        this.isSuccess = isSuccess;
        this.data = data;
    }

    public MessageRatesInfoRefreshed(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
