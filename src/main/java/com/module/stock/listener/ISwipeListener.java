package com.module.stock.listener;

/**
 * Told when a row's drag or swipe gesture starts (onSelected) and when it ends (onClear).
 */
public interface ISwipeListener {
    void onSelected();
    void onClear();
}
