package com.module.stock.listener;

import com.module.stock.data.YFHistoricalsData;

import java.util.ArrayList;

/**
 * Receives the price history points, oldest first, or an error message if the request fails.
 */
public interface IYFHistoricalsListener {
    void onNext(ArrayList<YFHistoricalsData> list);
    void onError(String message);
}
