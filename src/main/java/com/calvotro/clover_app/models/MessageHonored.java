/*
 * Holds one HonoredModel reference, set when constructed and replaceable later; nothing checks it
 * for null.
 */
package com.calvotro.clover_app.models;

public class MessageHonored {
    HonoredModel honoredModel;

    public HonoredModel getHonoredModel() {
        return honoredModel;
    }

    /**
     * Returns this, so calls can be chained onto the setter.
     */
    public MessageHonored setHonoredModel(HonoredModel honoredModel) {
        this.honoredModel = honoredModel;
        return this;
    }

    public MessageHonored(HonoredModel honoredModel) {
        this.honoredModel = honoredModel;
    }
}
