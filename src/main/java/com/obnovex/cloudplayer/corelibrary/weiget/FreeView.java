package com.obnovex.cloudplayer.corelibrary.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A floating FrameLayout the user can drag inside its parent. Once it has a place (from a drag, or
 * x, y, r, b set from outside followed by onLayout), later layout passes keep it there instead of
 * moving it back to its layout params. A click that ends a drag still fires; isDrag() tells it
 * apart from a tap.
 */
public class FreeView extends FrameLayout {

    public int x;
    public int y;
    public int r;
    public int b;
    private boolean isDrag;
    private int downX, downY, lastX, lastY;
    private final int touchSlop;

    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isDrag() {
        return isDrag;
    }

    /**
     * Public so the activity can place the view at x, y, r, b at once. The arguments are not used:
     * the children are laid out in the view's own bounds.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (r > x && b > y && (getLeft() != x || getTop() != y || getRight() != r || getBottom() != b)) {
            // layout() calls back here with the kept bounds, which lays out the children.
            layout(x, y, r, b);
            return;
        }
        super.onLayout(changed, getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * A move past the touch slop is taken from the children, so a drag that starts on one of
     * the tiny control buttons moves the view instead of clicking the button.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            isDrag = false;
            downX = lastX = rawX;
            downY = lastY = rawY;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && pastSlop(rawX, rawY)) {
            isDrag = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDrag = false;
                downX = lastX = rawX;
                downY = lastY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDrag && pastSlop(rawX, rawY)) {
                    isDrag = true;
                }
                if (isDrag) {
                    moveBy(rawX - lastX, rawY - lastY);
                    lastX = rawX;
                    lastY = rawY;
                }
                break;
        }
        // The view follows the finger, so the click still fires on ACTION_UP after a drag.
        super.onTouchEvent(event);
        return true;
    }

    private boolean pastSlop(int rawX, int rawY) {
        return Math.abs(rawX - downX) > touchSlop || Math.abs(rawY - downY) > touchSlop;
    }

    /**
     * Moves by dx, dy, kept inside the parent, and remembers the new place.
     */
    private void moveBy(int dx, int dy) {
        View parent = (View) getParent();
        int left = Math.max(0, Math.min(getLeft() + dx, parent.getWidth() - getWidth()));
        int top = Math.max(0, Math.min(getTop() + dy, parent.getHeight() - getHeight()));
        x = left;
        y = top;
        r = left + getWidth();
        b = top + getHeight();
        layout(x, y, r, b);
    }
}
