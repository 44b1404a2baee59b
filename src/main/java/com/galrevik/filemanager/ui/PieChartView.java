/*
 * Draws a filled pie in the largest square that fits centered in the view. Each ItemData gets a
 * slice whose angle is its share of the items' summed size. setItems swaps the list and requests a
 * redraw, and onDraw recomputes the total on every pass.
 */
package com.galrevik.filemanager.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A pie of the disk usage: one slice an item, sized by its share of the items' sum.
 */
public class PieChartView extends View {
    /**
     * Kept by reference from setItems, so later changes to that list show on the next redraw.
     */
    private List<ItemData> mItems = new ArrayList<ItemData>();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();

    /**
     * A slice's weight and its color; sizes are only compared with each other, so any unit works.
     */
    public static class ItemData implements Serializable {
        private static final long serialVersionUID = 1L;
        public double size;
        public int color;

        public ItemData(double size, int color) {
            this.size = size;
            this.color = color;
        }
    }

    public PieChartView(Context context) {
        super(context);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<ItemData> items) {
        // The list is not copied; invalidate schedules onDraw with the new items.
        mItems = items;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double total = 0;
        for (ItemData item : mItems) {
            total += item.size;
        }
        // With no items, or sizes summing to zero or less, nothing is drawn, which also avoids
        // dividing by zero below.
        if (total <= 0) {
            return;
        }
        int side = Math.min(getWidth(), getHeight());
        // Example: a 400 by 300 view gives a side of 300 and the rect (50, 0, 350, 300), a square
        // centered horizontally.
        mRect.set((getWidth() - side) / 2f, (getHeight() - side) / 2f, (getWidth() + side) / 2f, (getHeight() + side) / 2f);
        // Slices start at 12 o'clock, since -90 degrees in Canvas angles points up.
        float start = -90;
        for (ItemData item : mItems) {
            // Example: sizes 1 and 3 give total 4 and sweeps of 90 and 270 degrees. Adding each
            // sweep to start makes the slices meet end to end.
            float sweep = (float) (360 * item.size / total);
            mPaint.setColor(item.color);
            // useCenter true draws wedges to the center rather than bare arcs.
            canvas.drawArc(mRect, start, sweep, true, mPaint);
            start += sweep;
        }
    }
}
