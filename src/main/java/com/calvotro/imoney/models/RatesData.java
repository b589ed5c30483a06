/*
 * Bean for a rate table: a base symbol, an int updated_at value and a map from symbol keys to
 * Float rates. The map is stored and returned as given, and only setRates returns this.
 */
package com.calvotro.imoney.models;

import java.util.Map;

public class RatesData {

    private String base;
    private int updated_at;
    private Map<String, Float> rates;

    public String getBase() {
        return base;
    }

    public Map<String, Float> getRates() {
        return rates;
    }

    public int getUpdated_at() {
        return updated_at;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public RatesData setRates(Map<String, Float> rates) {
        this.rates = rates;
        return this;
    }

    public void setUpdated_at(int updated_at) {
        this.updated_at = updated_at;
    }
}
