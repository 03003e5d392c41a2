package com.module.stock.listener;

/**
 * Implemented by a row's view holder, which SimpleItemTouchHelperCallback tells when its own drag
 * or swipe starts and ends.
 */
public interface IRecyclerSwipeListener extends ISwipeListener {
}
