/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. getMovementFlags decides
 * which directions a row may be dragged, based on the layout manager. onMove and onSwiped pass
 * adapter positions to the IRecyclerDragListener given at construction. During a swipe,
 * onChildDraw paints a gray strip and a white clear icon behind the sliding row, loading those
 * drawables on first use. onSelectedChanged and clearView notify holders that implement
 * IRecyclerSwipeListener when a gesture starts and ends.
 */
package com.module.stock.callback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.module.stock.listener.IRecyclerDragListener;
import com.module.stock.listener.IRecyclerSwipeListener;

import kr.co.galbenix.stock_cn_hk.R;

/**
 * drag / swipe callback
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback
{
    /**
     * Alpha that clearView puts back on the row, so a row left faded by a gesture is drawn opaque
     * again.
     */
    public static final float ALPHA_FULL = 1.0f;

    /**
     * Receives the reorder and dismiss callbacks, always as adapter positions.
     */
    public final IRecyclerDragListener m_drag_listener;

    public Context   m_context;
    public Drawable  m_drawable_background;
    public Drawable  m_drawable_xmark;
    /**
     * False until init has run; the drawables and margin stay unset until the first swipe frame is
     * drawn.
     */
    public boolean   m_b_init;
    public int       m_xmark_margin;

    public SimpleItemTouchHelperCallback(Context context, IRecyclerDragListener drag_listener)
    {
        m_context       = context;
        m_drag_listener = drag_listener;
    }

    /**
     * Needs m_context for resources. The white SRC_ATOP filter recolours the icon's opaque pixels
     * so it shows on the gray strip.
     */
    private void init()
    {
        m_drawable_background = new ColorDrawable(Color.GRAY);
        m_drawable_xmark = ContextCompat.getDrawable(m_context, R.drawable.ic_clear_24dp);
        m_drawable_xmark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        m_xmark_margin = (int)m_context.getResources().getDimension(R.dimen.ic_clear_margin);
        m_b_init = true;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerview, @NonNull RecyclerView.ViewHolder viewholder) {

        // A grid has neighbours beside a row as well as above and below, so it allows all four
        // drag directions; any other layout manager allows only up and down. Both branches grant
        // no swipe directions.
        if (recyclerview.getLayoutManager() instanceof GridLayoutManager) {
            final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;

            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;

            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerview, RecyclerView.ViewHolder viewholder, RecyclerView.ViewHolder target) {

        // A row can only be dropped onto a row of the same view type; returning false leaves both
        // rows in place and the listener is not told.
        if (viewholder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // Returning true tells ItemTouchHelper the move was accepted, after the listener gets the
        // from and to adapter positions.
        m_drag_listener.onMove(viewholder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull final RecyclerView.ViewHolder viewholder, int direction) {

        // The direction is ignored, so a swipe either way is reported as a dismissal of that
        // position.
        m_drag_listener.onDismiss(viewholder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerview, @NonNull RecyclerView.ViewHolder viewholder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            View itemView = viewholder.itemView;
            // NO_POSITION means the holder no longer has an adapter position, for example while a
            // removed row is still animating. Nothing is drawn for it.
            if (viewholder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (!m_b_init) init();
            // The strip runs from the row's right edge back by dX. For example, right=1080 and
            // dX=-200 give left=880, so the gray area grows as the row slides left.
            m_drawable_background.setBounds(itemView.getRight() + (int)dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            m_drawable_background.draw(c);

            // The icon is inset from the right edge by the margin and centred vertically. For
            // example, top=100, bottom=260 and a 48px icon give icon top 156 and bottom 204;
            // right=1080 with margin 32 gives left 1000 and right 1048.
            int item_height = itemView.getBottom() - itemView.getTop();

            int xmark_height = m_drawable_xmark.getIntrinsicWidth();
            int xmark_width = m_drawable_xmark.getIntrinsicWidth();
            int xmark_left = itemView.getRight() - m_xmark_margin - xmark_width;
            int xmark_right = itemView.getRight() - m_xmark_margin;
            int xmark_top = itemView.getTop() + (item_height - xmark_height) / 2;
            int xmark_bottom = xmark_top + xmark_height;

            m_drawable_xmark.setBounds(xmark_left, xmark_top, xmark_right, xmark_bottom);
            m_drawable_xmark.draw(c);

            // The background and icon are painted first, so the row that super draws at its
            // translated position covers them.
            super.onChildDraw(c, recyclerview, viewholder, dX, dY, actionState, isCurrentlyActive);
        } else {
            super.onChildDraw(c, recyclerview, viewholder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewholder, int actionState) {

        // Any drag or swipe state calls onSelected on the holder. On return to idle the holder
        // passed in may be null, and instanceof is false for null, so nothing is called then.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewholder instanceof IRecyclerSwipeListener) {
                IRecyclerSwipeListener item_view_holder = (IRecyclerSwipeListener) viewholder;
                item_view_holder.onSelected();
            }
        }

        super.onSelectedChanged(viewholder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerview, @NonNull RecyclerView.ViewHolder viewholder) {
        super.clearView(recyclerview, viewholder);

        viewholder.itemView.setAlpha(ALPHA_FULL);

        // onClear pairs with the onSelected call once the gesture has finished and the view is
        // reset.
        if (viewholder instanceof IRecyclerSwipeListener) {
            IRecyclerSwipeListener item_view_holder = (IRecyclerSwipeListener) viewholder;
            item_view_holder.onClear();
        }
    }
    /**
     * Swiping is enabled, but the directions a row may swipe still come from getMovementFlags.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {

        return true;
    }

    /**
     * A long press on any row starts a drag without a separate handle.
     */
    @Override
    public boolean isLongPressDragEnabled() {

        return true;
    }
}
