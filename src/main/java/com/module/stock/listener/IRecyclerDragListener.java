package com.module.stock.listener;

/**
 * Receives the row moves and swipes that SimpleItemTouchHelperCallback detects.
 */
public interface IRecyclerDragListener {
    boolean onMove(int fromPosition, int toPosition);
    void onDismiss(int position);
}
