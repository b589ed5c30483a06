/*
 * Carries the result of an update-info lookup, a success flag and the update info, with setters
 * that return this so calls can be chained.
 */
package com.calvotro.clover_app.models;

public class CSMessageUpdateInfo {
    boolean success = false;
    UpdateInfoModel info;

    public boolean isSuccess() {
        return success;
    }

    public CSMessageUpdateInfo setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public UpdateInfoModel getInfo() {
        return info;
    }

    public CSMessageUpdateInfo setInfo(UpdateInfoModel info) {
        this.info = info;
        return this;
    }

    public CSMessageUpdateInfo(boolean isSuccess) {
        this.success = isSuccess;
    }

    /**
     * Any info passed here marks the result successful, even null; the boolean constructor leaves
     * info null.
     */
    public CSMessageUpdateInfo(UpdateInfoModel info) {
        this.success = true;
        this.info = info;
    }
}
