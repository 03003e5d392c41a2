package com.module.stock.listener;

import com.module.stock.data.GFIndexQuotesData;

import java.util.ArrayList;

/**
 * Receives the three index quotes, or an error message if the request fails.
 */
public interface IGFIndexQuotesListener {
    void onNext(ArrayList<GFIndexQuotesData> list);
    void onError(String message);
}
