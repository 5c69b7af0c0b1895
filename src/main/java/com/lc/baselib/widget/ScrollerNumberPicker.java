/*
 * Draws a vertical list of strings around the view's center line and scrolls it by finger drags.
 * Touch moves change offset through scrollTo, which clamps it, works out the middle item and fires
 * onSelect when that item changes; lifting the finger jumps offset back onto the selected item and
 * fires onScrollStop. onDraw places each item relative to offset, so offset and selected together
 * are the whole scroll state.
 */
package com.lc.baselib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: drag to scroll, it snaps to the nearest item. The listener hears each
 * item passing the middle (onSelect) and the item it stops on (onScrollStop).
 */
public class ScrollerNumberPicker extends View {

    /**
     * Used only for the preferred height of five rows.
     */
    private static final int VISIBLE_ITEMS = 5;

    public interface OnSelectListener {
        void onSelect(int id, String text);

        void onScrollStop(int id, String text);
    }

    private final List<String> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float itemHeight;
    private OnSelectListener listener;

    /**
     * The scroll position in pixels; item i is in the middle at i * itemHeight.
     */
    private float offset;
    private int selected;
    private float lastY;

    public ScrollerNumberPicker(Context context) {
        this(context, null);
    }

    public ScrollerNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 40 dp per row; at density 2 that is 80 px, so the preferred height is 400 px.
        itemHeight = 40 * density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The items are shown by their toString().
     */
    public void setData(List<?> data) {
        items.clear();
        for (Object item : data) {
            items.add(String.valueOf(item));
        }
        setDefault(0);
    }

    public void setDefault(int index) {
        // Clamped into range; on an empty list size() - 1 is -1 and max with 0 gives 0.
        selected = Math.max(0, Math.min(index, items.size() - 1));
        offset = selected * itemHeight;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps the five-row height unless the parent's spec is exact or smaller; the
        // width takes the default size.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up raises offset and brings later items toward the middle;
                // e.g. lastY 300 then y 260 adds 40 px.
                scrollTo(offset + lastY - event.getY());
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no fling: the wheel snaps straight to the item nearest where the finger
                // left it.
                scrollTo(selected * itemHeight);
                if (listener != null && !items.isEmpty()) {
                    listener.onScrollStop(selected, items.get(selected));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(float newOffset) {
        if (items.isEmpty()) {
            return;
        }
        // Clamped to 0 through (n - 1) rows; e.g. 10 items of 80 px cap offset at 720.
        offset = Math.max(0, Math.min(newOffset, (items.size() - 1) * itemHeight));
        // Rounding picks the nearest row: offset 130 with 80 px rows is 1.625, so item 2.
        int middle = Math.round(offset / itemHeight);
        // onSelect fires only when the middle item changes, not on every move.
        if (middle != selected) {
            selected = middle;
            if (listener != null) {
                listener.onSelect(selected, items.get(selected));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Shifts the text so it is vertically centered on y: ascent is negative and descent
        // positive, so this is half the glyph height.
        float baseline = -(metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < items.size(); i++) {
            // Item i sits i rows below center minus the scroll, so it is exactly centered when
            // offset is i * itemHeight.
            float y = centerY + i * itemHeight - offset;
            // Items more than a row beyond either edge are skipped; rows partly on screen are
            // still drawn.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == selected ? Color.BLACK : Color.GRAY);
            canvas.drawText(items.get(i), getWidth() / 2f, y + baseline, paint);
        }
    }
}
