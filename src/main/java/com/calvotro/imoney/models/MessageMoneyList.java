/*
 * Event wrapping a list of MoneyListModel rows; the list is stored and returned as given, and the
 * setter returns this.
 */
package com.calvotro.imoney.models;

import java.util.List;

public class MessageMoneyList {
    List<MoneyListModel> resultList;

    public MessageMoneyList(List<MoneyListModel> resultList) {
        this.resultList = resultList;
    }

    public List<MoneyListModel> getResultList() {
        return resultList;
    }

    public MessageMoneyList setResultList(List<MoneyListModel> resultList) {
        this.resultList = resultList;
        return this;
    }
}
