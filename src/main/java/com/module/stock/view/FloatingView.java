/*
 * A floating overlay window that the user can drag around the screen with one finger. It keeps its
 * size and position in m_params, which the resize, drag and centering logic all edit and which
 * update() pushes to the window manager once the view is attached. adjustSize scales the width,
 * and derives the height from m_ratio, so setRatio must come before it. show() adds the window and
 * centres it. Touch events feed both gesture detectors, and while a pinch is underway, scroll
 * events no longer move the window.
 */
package com.module.stock.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.module.stock.listener.ISizeChangeListener;
import com.module.stock.utils.Common;

import kr.co.galbenix.stock_cn_hk.R;

public class FloatingView extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {
    public WindowManager m_window_manager;
    public WindowManager.LayoutParams m_params;
    public ScaleGestureDetector m_scale_gesture_detector;
    public GestureDetector m_gesture_detector;
    public Context m_context;

    /**
     * Height divided by width. adjustSize multiplies the width by it to get the height.
     */
    public float m_ratio;
    public int m_min_width;
    /**
     * Window position captured in onDown; each drag offset is added to it.
     */
    public int m_window_x, m_window_y;
    /**
     * Set between onScaleBegin and onScaleEnd so that onScroll ignores movement during a pinch.
     */
    public boolean m_b_scale_progressing = false;
    public ISizeChangeListener m_listener;

    public FloatingView(@NonNull Context context, ISizeChangeListener listener) {
        super(context);
        m_context = context;
        m_listener = listener;
        m_min_width = getResources().getDimensionPixelSize(R.dimen.floating_min_width);
        m_window_manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O onward; older releases use
        // TYPE_SYSTEM_ALERT.
        int windowType = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // FLAG_NOT_FOCUSABLE lets key input go to the window behind, and FLAG_KEEP_SCREEN_ON stops
        // the screen sleeping while the overlay is shown.
        m_params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-start gravity, x and y are offsets from the top-left corner, which the clamping
        // and centering maths assume.
        m_params.gravity = Gravity.TOP | Gravity.START;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_floating, this, true);

        m_scale_gesture_detector = new ScaleGestureDetector(context, this);
        m_gesture_detector = new GestureDetector(context, this);
    }

    public void setRatio(float ratio) {
        m_ratio = ratio;
    }

    /**
     * Clamps the width to the range from m_min_width to the screen width, then fits the height
     * within the usable height. If the height is too tall, it shrinks the width to keep the ratio.
     * With a 1080x2340 screen, an 80 px status bar and a ratio of 2.5, a width of 1000 gives 2500
     * > 2260, so the height becomes 2260 and the width 904. It only edits m_params, so update()
     * must follow.
     */
    public void adjustSize(int nWidth) {
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        // Usable height excludes the status bar.
        int maxHeight = getResources().getDisplayMetrics().heightPixels - Common.getStatusBarHeight(m_context);

        if (nWidth > maxWidth) {
            nWidth = maxWidth;
        } else if (nWidth < m_min_width) {
            nWidth = m_min_width;
        }

        int nHeight = (int) (nWidth * m_ratio);
        if (nHeight > maxHeight) {
            nHeight = maxHeight;
            nWidth = (int) (nHeight / m_ratio);
        }

        m_params.width = nWidth;
        m_params.height = nHeight;
    }

    /**
     * Clamps so the whole window stays on screen. It relies on m_params.width and height already
     * holding pixel sizes from adjustSize.
     */
    public void adjustPosition(int nX, int nY) {
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int maxHeight = getResources().getDisplayMetrics().heightPixels - Common.getStatusBarHeight(m_context);

        int nMaxX = maxWidth - m_params.width;
        int nMaxY = maxHeight - m_params.height;

        if (nX < 0) {
            nX = 0;
        }
        if (nX > nMaxX) {
            nX = nMaxX;
        }
        if (nY < 0) {
            nY = 0;
        }
        if (nY > nMaxY) {
            nY = nMaxY;
        }
        m_params.x = nX;
        m_params.y = nY;
    }

    public void toCenter() {
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int maxHeight = getResources().getDisplayMetrics().heightPixels - Common.getStatusBarHeight(m_context);

        // For example, (1080 - 904) / 2 = 88.
        int nX = (maxWidth - m_params.width) / 2;
        int nY = (maxHeight - m_params.height) / 2;
        m_params.x = nX;
        m_params.y = nY;

        update();
    }

    /**
     * The parent check stops the same view being added to the window manager twice.
     */
    public void show() {
        if (getParent() != null) {
            return;
        }

        m_window_manager.addView(this, m_params);
        // Centering runs after addView because update() does nothing until the view is attached.
        toCenter();
    }

    public void hide() {
        if (getParent() == null) {
            return;
        }

        m_window_manager.removeView(this);
    }

    /**
     * While detached this does nothing; addView in show() applies the pending m_params instead.
     */
    public void update() {
        if (this.getParent() == null) {
            return;
        }

        m_window_manager.updateViewLayout(this, m_params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = false;
        // The non-short-circuit |= makes both detectors see every event, even when the first one
        // consumes it.
        ret |= m_scale_gesture_detector.onTouchEvent(event);
        ret |= m_gesture_detector.onTouchEvent(event);
        return ret;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        m_b_scale_progressing = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        m_b_scale_progressing = false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        m_window_x = m_params.x;
        m_window_y = m_params.y;
        // A gesture is accepted only when it starts with one finger.
        return (e.getPointerCount() == 1);
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (m_b_scale_progressing) {
            return false;
        } else {
            // Raw screen coordinates are used because the window itself moves under the finger,
            // which would distort view-local coordinates. Moving 50 px right from a start x of 100
            // gives 150 before clamping.
            float fOffsetX = e2.getRawX() - e1.getRawX();
            float fOffsetY = e2.getRawY() - e1.getRawY();

            adjustPosition((int) (m_window_x + fOffsetX), (int) (m_window_y + fOffsetY));
            update();

            return true;
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
