package com.module.stock.listener;

import com.module.stock.data.RSSData;

import java.util.ArrayList;

/**
 * Receives the parsed news items, or an error message if the feed can't be read.
 */
public interface IRSSListener {
    void onNext(ArrayList<RSSData> list);
    void onError(String message);
}
