/*
 * Runs a drag gesture on the button. ACTION_DOWN records where the finger and the button start.
 * ACTION_MOVE turns into a drag only after the touch slop, then moves the button while keeping it
 * inside the web view. ACTION_UP or ACTION_CANCEL ends the drag and checks whether the button's
 * center landed on exitView. The start coordinates and the dragging flag carry state from one
 * event to the next, so the events must arrive in gesture order.
 */
package kr.co.CysaZo.Common;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

/**
 * 바로학습 버튼을 웹뷰 영역 안에서 끌어 옮긴다. 끄는 동안 exitView 를 보여 주고, 그 위에 놓으면
 * 버튼을 숨긴다. 짧게 누르면 false 를 돌려 OnClickListener 가 동작한다.
 */
public class FloatingButtonTouchListener implements View.OnTouchListener {
    public final View button;
    public final View exitView;
    public final WebView webView;

    private final int touchSlop;
    private float downRawX, downRawY, startX, startY;
    private boolean dragging;

    public FloatingButtonTouchListener(View button, View exitView, WebView webView) {
        this.button = button;
        this.exitView = exitView;
        this.webView = webView;
        // Distance in pixels a finger may move before the gesture counts as a drag, scaled for the
        // screen density.
        touchSlop = ViewConfiguration.get(button.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are measured from the screen, so the offset stays correct while
                // the button moves under the finger.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = button.getX();
                startY = button.getY();
                dragging = false;
                return false;

            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                if (!dragging) {
                    // Movement inside the slop is left to the button's normal handling, so small
                    // jitter during a tap does not start a drag.
                    if (Math.hypot(dx, dy) < touchSlop) return false;
                    dragging = true;
                    button.setPressed(false);
                    exitView.setVisibility(View.VISIBLE);
                }
                // Each axis is clamped to the range 0 through web view size minus button size;
                // e.g. web view width 1000, button width 100, startX 850 and dx 200 give min(1050,
                // 900) = 900.
                button.setX(Math.max(0, Math.min(startX + dx, webView.getWidth() - button.getWidth())));
                button.setY(Math.max(0, Math.min(startY + dy, webView.getHeight() - button.getHeight())));
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) return false;
                dragging = false;
                exitView.setVisibility(View.INVISIBLE);
                // A button dropped on the exit area is also put back at its drag start position,
                // so it reappears there when it is shown again.
                if (isOver(exitView)) {
                    button.setVisibility(View.GONE);
                    button.setX(startX);
                    button.setY(startY);
                }
                return true;
        }
        return false;
    }

    /** 버튼 중심이 target 영역 안에 있는지 */
    private boolean isOver(View target) {
        // The button's center and the target's bounds are both read from getX/getY, so the test
        // only holds when both views share the same parent coordinates.
        float cx = button.getX() + button.getWidth() / 2f;
        float cy = button.getY() + button.getHeight() / 2f;
        return cx >= target.getX() && cx <= target.getX() + target.getWidth()
                && cy >= target.getY() && cy <= target.getY() + target.getHeight();
    }
}
