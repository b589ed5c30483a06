/*
 * Serializable record for a user-defined currency: symbol, name, a base symbol, a rate defaulting
 * to 1, a color and an int id. The constructors without an id take it from hashCode, which this
 * class does not override, so the id is the object's default identity hash at creation. The
 * id-taking constructor restores a known id, and setters return this for chaining.
 */
package com.calvotro.imoney.models;

import java.io.Serializable;

public class CustomMoneyData implements Serializable {
    String symbol;
    String base;
    int id;
    String name;
    float rate = 1f;
    int color;

    public String getBase() {
        return base;
    }

    public int getColor() {
        return color;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getRate() {
        return rate;
    }

    public String getSymbol() {
        return symbol;
    }

    public CustomMoneyData setBase(String base) {
        this.base = base;
        return this;
    }

    public CustomMoneyData setColor(int color) {
        this.color = color;
        return this;
    }

    public CustomMoneyData setId(int id) {
        this.id = id;
        return this;
    }

    public CustomMoneyData setName(String name) {
        this.name = name;
        return this;
    }

    public CustomMoneyData setRate(float rate) {
        this.rate = rate;
        return this;
    }

    public CustomMoneyData setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }

    public CustomMoneyData(String mCustomSymbol, String mCustomName, String mCustomBase, float
            mCustomRate, int mCustomColor) {
        this.symbol = mCustomSymbol;
        this.name = mCustomName;
        this.base = mCustomBase;
        this.rate = mCustomRate;
        this.color = mCustomColor;
        // The default hashCode ignores the fields, so equal field values do not give equal ids;
        // only the id-taking constructor reproduces a previous id.
        this.id = hashCode();
    }

    public CustomMoneyData(int mId, String mCustomSymbol, String mCustomName, String mCustomBase,
                           float mCustomRate, int mCustomColor) {
        this.symbol = mCustomSymbol;
        this.name = mCustomName;
        this.base = mCustomBase;
        this.rate = mCustomRate;
        this.color = mCustomColor;
        this.id = mId;
    }

    public CustomMoneyData() {
        // Leaves rate at its default of 1 and base as USD, with symbol, name and color unset.
        base = "USD";
        id = hashCode();
    }
}
