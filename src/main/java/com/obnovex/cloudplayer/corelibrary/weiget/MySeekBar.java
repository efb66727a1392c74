/*
 * Extends the AppCompat seek bar with gray tick marks. setTickPositons stores the fractions and
 * invalidates, and onDraw paints one small bar per fraction before the normal drawing.
 */
package com.obnovex.cloudplayer.corelibrary.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar that draws small tick marks at given fractions (0..1) of its track.
 */
public class MySeekBar extends AppCompatSeekBar {

    private float[] tickPositions;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(Color.GRAY);
    }

    public void setTickPositons(float[] positions) {
        // The array is kept as given; passing null removes the ticks on the next draw.
        tickPositions = positions;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Drawn first, so the track and the thumb lie over the ticks.
        if (tickPositions != null) {
            float density = getResources().getDisplayMetrics().density;
            int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float centerY = getHeight() / 2f;
            for (float position : tickPositions) {
                // Fractions map onto the width between the paddings: a width of 400 with 16 px
                // padding on each side gives a 368 px track, and 0.5 lands at x = 200.
                float x = getPaddingLeft() + trackWidth * position;
                // Each tick is 2 dp wide and 10 dp tall, centered on its x and on the view's
                // vertical middle.
                canvas.drawRect(x - density, centerY - 5 * density, x + density, centerY + 5 * density, tickPaint);
            }
        }
        super.onDraw(canvas);
    }
}
