/*
 * Callback contract for a search request: a list of matches or an error message.
 */
package com.module.stock.listener;

import com.module.stock.data.SearchResultData;

import java.util.ArrayList;

public interface ISearchResultListener {
    void onNext(ArrayList<SearchResultData> list);
    void onError(String message);
}
