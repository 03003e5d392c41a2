/*
 * Callback contract for one asynchronous detail quote request: a result or an error message.
 */
package com.module.stock.listener;

import com.module.stock.data.DetailQuotesData;

public interface IGFDetailListener {
    void onNext(DetailQuotesData data);
    void onError(String message);
}
