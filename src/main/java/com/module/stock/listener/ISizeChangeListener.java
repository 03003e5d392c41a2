package com.module.stock.listener;

/**
 * Told when the floating view changes its size.
 */
public interface ISizeChangeListener {
    void onSizeChanged();
}
