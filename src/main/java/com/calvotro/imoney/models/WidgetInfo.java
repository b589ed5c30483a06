/*
 * Keeps the settings of one widget: a selected index, an amount as a float and as text, a rate
 * type, an id and type, a WidgetStyle and a list of MoneyModel entries. It implements
 * Serializable, so Java serialization also needs the style and each list element to be
 * serializable. Every setter returns this, so setters can be chained.
 */
package com.calvotro.imoney.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WidgetInfo implements Serializable {
    int selected;
    float money;
    /**
     * Until a setter passes null, the defaults mean getWidgetStyle, getMoneyString and
     * getMoneyList never return null: a fresh WidgetStyle, the text "0" and an empty ArrayList.
     */
    int rateType = 0;
    int widgetId;
    int widgetType;
    WidgetStyle widgetStyle = new WidgetStyle();
    String moneyString = "0";
    /**
     * Starts false; it changes only through setCustomMoneyList.
     */
    boolean isCustomMoneyList ;
    List<MoneyModel> moneyList = new ArrayList<>();

    public float getMoney() {
        return money;
    }

    public List<MoneyModel> getMoneyList() {
        return moneyList;
    }

    public String getMoneyString() {
        return moneyString;
    }

    public int getRateType() {
        return rateType;
    }

    public int getSelected() {
        return selected;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public WidgetStyle getWidgetStyle() {
        return widgetStyle;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public boolean isCustomMoneyList() {
        return isCustomMoneyList;
    }

    public WidgetInfo setCustomMoneyList(boolean customMoneyList) {
        isCustomMoneyList = customMoneyList;
        return this;
    }

    public WidgetInfo setMoney(float money) {
        this.money = money;
        return this;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through
     * getMoneyList.
     */
    public WidgetInfo setMoneyList(List<MoneyModel> moneyList) {
        this.moneyList = moneyList;
        return this;
    }

    public WidgetInfo setMoneyString(String moneyString) {
        this.moneyString = moneyString;
        return this;
    }

    public WidgetInfo setRateType(int rateType) {
        this.rateType = rateType;
        return this;
    }

    public WidgetInfo setSelected(int selected) {
        this.selected = selected;
        return this;
    }

    public WidgetInfo setWidgetId(int widgetId) {
        this.widgetId = widgetId;
        return this;
    }

    public WidgetInfo setWidgetStyle(WidgetStyle widgetStyle) {
        this.widgetStyle = widgetStyle;
        return this;
    }

    public WidgetInfo setWidgetType(int widgetType) {
        this.widgetType = widgetType;
        return this;
    }

}
