/*
 * Bean for one currency entry: a nested set of localized names, pro and metal flags, a symbol
 * string and a list of country code strings. Getters return the stored objects as they are, and
 * setters return void. Field and accessor names keep underscores, as in is_pro and
 * getCountry_codes, so any mapping by name depends on those exact spellings.
 */
package com.calvotro.imoney.models;

import java.util.List;

public class CurrenciesData {

    private LocalizedNamesEntity localized_names;
    private boolean is_pro;
    private boolean is_metal;
    private String symbol;
    private List<String> country_codes;

    public List<String> getCountry_codes() {
        return country_codes;
    }

    public LocalizedNamesEntity getLocalized_names() {
        return localized_names;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isIs_metal() {
        return is_metal;
    }

    public boolean isIs_pro() {
        return is_pro;
    }

    public void setCountry_codes(List<String> country_codes) {
        this.country_codes = country_codes;
    }

    public void setIs_metal(boolean is_metal) {
        this.is_metal = is_metal;
    }

    public void setIs_pro(boolean is_pro) {
        this.is_pro = is_pro;
    }

    public void setLocalized_names(LocalizedNamesEntity localized_names) {
        this.localized_names = localized_names;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Holds one name string per language key, en, ja, zh_hans and zh_hant; a key that is never set
     * stays null. The zh_hans and zh_hant keys match values that CommonApi.getLang returns.
     */
    public static class LocalizedNamesEntity {

        private String en;
        private String zh_hant;
        private String ja;
        private String zh_hans;

        public String getEn() {
            return en;
        }

        public String getJa() {
            return ja;
        }

        public String getZh_hans() {
            return zh_hans;
        }

        public String getZh_hant() {
            return zh_hant;
        }

        public void setEn(String en) {
            this.en = en;
        }

        public void setJa(String ja) {
            this.ja = ja;
        }

        public void setZh_hans(String zh_hans) {
            this.zh_hans = zh_hans;
        }

        public void setZh_hant(String zh_hant) {
            this.zh_hant = zh_hant;
        }
    }
}
