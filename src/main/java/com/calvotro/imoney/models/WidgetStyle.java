/*
 * Holds a widget's colour code and background alpha. It is serializable so it can be stored inside
 * WidgetInfo, and its setters can be chained. The no-argument constructor keeps the defaults
 * WIDGET_COLOR_GARY and 80.
 */
package com.calvotro.imoney.models;

import java.io.Serializable;

public class WidgetStyle implements Serializable {

    /**
     * These are the codes meant for widgetColor, but the constructor and setter accept any int.
     */
    public static final int WIDGET_COLOR_GARY = 0;
    public static final int WIDGET_COLOR_WHITE = 1;
    public static final int WIDGET_COLOR_PINK = 2;

    int widgetColor = WIDGET_COLOR_GARY;
    /**
     * No range check: any int passed in is kept as given.
     */
    int backgroundAlpha = 80;

    public WidgetStyle() {
    }

    public WidgetStyle(int widgetColor, int backgroundAlpha) {
        this.widgetColor = widgetColor;
        this.backgroundAlpha = backgroundAlpha;
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public int getWidgetColor() {
        return widgetColor;
    }

    public WidgetStyle setBackgroundAlpha(int backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
        return this;
    }

    public WidgetStyle setWidgetColor(int widgetColor) {
        this.widgetColor = widgetColor;
        return this;
    }

}
