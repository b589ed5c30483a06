package com.calvotro.clover_app.modles;

public class MessageUpdateInfo {
    boolean success = false;
    UpdateInfoModel info;

    public boolean isSuccess() {
        return success;
    }

    public MessageUpdateInfo setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public UpdateInfoModel getInfo() {
        return info;
    }

    public MessageUpdateInfo setInfo(UpdateInfoModel info) {
        this.info = info;
        return this;
    }

    /**
     * Leaves info null, even when isSuccess is true.
     */
    public MessageUpdateInfo(boolean isSuccess) {
        this.success = isSuccess;
    }

    /**
     * Sets success to true even if info is null.
     */
    public MessageUpdateInfo(UpdateInfoModel info) {
        this.success = true;
        this.info = info;
    }
}
