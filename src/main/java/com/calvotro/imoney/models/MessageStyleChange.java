/*
 * Event carrying an int style; the no-arg constructor leaves it at 0, and the setter returns this
 * for chaining.
 */
package com.calvotro.imoney.models;

public class MessageStyleChange {
    int style;


    public MessageStyleChange() {

    }

    public int getStyle() {
        return style;
    }

    public MessageStyleChange setStyle(int style) {
        this.style = style;
        return this;
    }

    public MessageStyleChange(int mStyle) {

        this.style = mStyle;
    }
}
