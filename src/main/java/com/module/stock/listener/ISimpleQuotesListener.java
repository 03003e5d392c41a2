/*
 * Callback contract for a quote request: a list of simple quotes or an error message.
 */
package com.module.stock.listener;

import com.module.stock.data.SimpleQuotesData;

import java.util.ArrayList;

public interface ISimpleQuotesListener {
    void onNext(ArrayList<SimpleQuotesData> list);
    void onError(String message);
}
