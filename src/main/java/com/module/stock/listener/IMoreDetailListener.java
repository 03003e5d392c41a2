package com.module.stock.listener;

import com.module.stock.data.MoreDetailData;

/**
 * Receives the quote details of one stock, or an error message if the request fails.
 */
public interface IMoreDetailListener {
    void onNext(MoreDetailData data);
    void onError(String message);
}
