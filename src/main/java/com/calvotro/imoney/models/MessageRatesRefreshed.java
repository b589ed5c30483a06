/*
 * Event holding only a success flag, stored in the public mIsSuccess field.
 */
package com.calvotro.imoney.models;

public class MessageRatesRefreshed {
    public boolean mIsSuccess;

    public MessageRatesRefreshed(boolean isSuccess) {
        this.mIsSuccess = isSuccess;
    }
}
