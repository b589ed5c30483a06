/*
 * Serializable currency reference ordered by symbol. Two models are equal when their symbols
 * match; if the receiver is custom, the ids must match as well. hashCode uses only the symbol. The
 * id-taking constructor marks the model custom, the symbol-only one marks it not custom, and the
 * no-arg one leaves the defaults.
 */
package com.calvotro.imoney.models;

import java.io.Serializable;

public class MoneyModel implements Serializable, Comparable {
    String symbol;
    boolean isCustom = false;
    int id;

    public MoneyModel(String symbol) {
        this.symbol = symbol;
        this.isCustom = false;
    }

    public MoneyModel(int id, String symbol) {
        this.id = id;
        this.symbol = symbol;
        this.isCustom = true;
    }

    public MoneyModel() {
    }

    /**
     * A null argument returns -1; otherwise the result is plain String order of the symbols, so a
     * null symbol throws NullPointerException.
     */
    @Override
    public int compareTo(Object o) {

        if (o == null) {
            return -1;
        }

        MoneyModel moneyModel = (MoneyModel) o;

        return symbol.compareTo(moneyModel.getSymbol());
    }

    /**
     * The rule is picked from this object's isCustom flag. For a custom receiver, USD with id 3
     * against USD with id 4 gives false; for a non-custom receiver, both would count as USD and
     * give true.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            MoneyModel model = (MoneyModel) obj;
            if (isCustom()) {
                return model.getId() == this.getId() && model.getSymbol().equals(this.getSymbol
                        ());
            } else {
                return model.getSymbol().equals(this.getSymbol());
            }
        }
    }

    @Override
    public int hashCode() {
        // Both rules of equals need the same symbol, so equal models get the same hash code.
        return symbol == null ? 0 : symbol.hashCode();
    }

    public int getId() {
        return id;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public MoneyModel setCustom(boolean custom) {
        isCustom = custom;
        return this;
    }

    public MoneyModel setId(int id) {
        this.id = id;
        return this;
    }

    public MoneyModel setSymbol(String symbol) {
        this.symbol = symbol;
        return this;
    }
}
