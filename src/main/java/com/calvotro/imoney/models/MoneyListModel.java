/*
 * Row model for a currency list that also represents section separators. The one- and two-argument
 * constructors build a separator whose symbol and name are both the given title, the second also
 * setting the favorite-title flag. The other constructors build currency rows with a rate and a
 * lock flag, plus a metal flag, country codes or both. The id-taking constructor marks the row
 * custom. Rows sort by symbol through compareTo, and every setter except setMetal returns this for
 * chaining.
 */
package com.calvotro.imoney.models;

import java.util.List;

public class MoneyListModel implements Comparable {

    /**
     * Copying the title into symbol keeps compareTo working on separators, since it dereferences
     * symbol.
     */
    public MoneyListModel(String mName) {
        this.name = mName;
        this.symbol = mName;
        this.isSeprator = true;
    }

    public MoneyListModel(String mName, boolean mIsFavoriteTitle) {
        this.name = mName;
        this.symbol = mName;
        this.isSeprator = true;
        this.isFavoriteTitle = mIsFavoriteTitle;
    }

    public MoneyListModel(String mCustomSymbol, String mCustomName, float rate, boolean locked) {
        this.symbol = mCustomSymbol;
        this.name = mCustomName;
        this.rate = rate;
        this.isLocked = locked;
        this.isSeprator = false;
    }

    public MoneyListModel(String mCustomSymbol, String mCustomName, float rate, boolean locked, boolean
            isMetal) {
        this.symbol = mCustomSymbol;
        this.name = mCustomName;
        this.rate = rate;
        this.isLocked = locked;
        this.isSeprator = false;
        this.isMetal = isMetal;
    }

    public MoneyListModel(String symbol, String name, float rate, boolean locked, List<String>
            country_codes) {
        this.symbol = symbol;
        this.name = name;
        this.rate = rate;
        this.isLocked = locked;
        this.country_codes = country_codes;
        this.isSeprator = false;
    }

    public MoneyListModel(String symbol, String name, float rate, boolean locked, boolean isMetal,
                   List<String> country_codes) {
        this.symbol = symbol;
        this.name = name;
        this.rate = rate;
        this.isLocked = locked;
        this.country_codes = country_codes;
        this.isMetal = isMetal;
        this.isSeprator = false;
    }


    /**
     * isSeprator is not assigned here and keeps its false default, so the row is a currency row
     * like those from the other non-separator constructors.
     */
    public MoneyListModel(int mId, String mCustomSymbol, String mCustomName, float rate) {
        this.id = mId;
        this.symbol = mCustomSymbol;
        this.name = mCustomName;
        this.rate = rate;
        this.isLocked = false;
        this.isCustom = true;
    }

    /**
     * Separators never set rate or id, so both stay 0 for them.
     */
    private int id;
    private float rate;

    private boolean isLocked;
    private boolean isCollect;

    private List<String> country_codes;

    private String symbol;
    private String name;

    private boolean isCustom;
    private boolean isSeprator;
    private boolean isFavoriteTitle = false;

    private boolean isMetal;

    /**
     * Uses the raw Comparable type, so an argument of another type fails at the cast. A null
     * argument returns -1, placing this row before it. Otherwise the result is case-sensitive
     * String order of symbols: EUR sorts before USD, and USD before usd. A null symbol on either
     * side throws NullPointerException.
     */
    @Override
    public int compareTo(Object o) {

        if (o == null) {
            return -1;
        }

        MoneyListModel moneyModel = (MoneyListModel) o;

        return symbol.compareTo(moneyModel.getSymbol());
    }

    public List<String> getCountry_codes() {
        return country_codes;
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

    public boolean isCollect() {
        return isCollect;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public boolean isFavoriteTitle() {
        return isFavoriteTitle;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isMetal() {
        return isMetal;
    }

    public boolean isSeprator() {
        return isSeprator;
    }

    public MoneyListModel setCollect(boolean collect) {
        isCollect = collect;
        return this;
    }

    public MoneyListModel setCountry_codes(List<String> country_codes) {
        this.country_codes = country_codes;
        return this;
    }

    public MoneyListModel setCustom(boolean custom) {
        isCustom = custom;
        return this;
    }

    public MoneyListModel setFavoriteTitle(boolean favoriteTitle) {
        isFavoriteTitle = favoriteTitle;
        return this;
    }

    public MoneyListModel setId(int id) {
        this.id = id;
        return this;
    }

    public MoneyListModel setLocked(boolean locked) {
        isLocked = locked;
        return this;
    }

    /**
     * Returns void, so it cannot be used in the middle of a setter chain.
     */
    public void setMetal(boolean metal) {
        isMetal = metal;
    }

    public MoneyListModel setName(String name) {
        this.name = name;
        return this;
    }

    public MoneyListModel setRate(float rate) {
        this.rate = rate;
        return this;
    }

    public MoneyListModel setSeprator(boolean seprator) {
        isSeprator = seprator;
        return this;
    }

    public MoneyListModel setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }
}
