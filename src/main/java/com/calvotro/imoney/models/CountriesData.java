/*
 * Wraps a map from string keys to string lists, which is returned as stored; setCountries returns
 * this for chaining.
 */
package com.calvotro.imoney.models;

import java.util.List;
import java.util.Map;

public class CountriesData {
    Map<String, List<String>> countries;

    public Map<String, List<String>> getCountries() {
        return countries;
    }

    public CountriesData setCountries(Map<String, List<String>> countries) {
        this.countries = countries;
        return this;
    }
}
