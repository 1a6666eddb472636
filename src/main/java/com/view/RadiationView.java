/*
 * Animates rings with a self-reposting frame runnable. Each frame adds the speed to a shared
 * offset and redraws, and onDraw turns the offset into RING_COUNT evenly spaced ring radii that
 * wrap back to the centre. startRadiate begins the loop and stopRadiate ends it and resets the
 * offset; the centre circle is drawn in both states.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Radar ripple: rings grow from a filled centre circle of the minimum radius to the edge of the
 * view and fade out, while startRadiate runs; stopRadiate shows the centre circle alone.
 */
public class RadiationView extends View {
    private static final int RING_COUNT = 3;
    /**
     * 40 ms per frame is 25 frames per second. With the default speed of 5 px per frame, rings
     * grow 125 px per second.
     */
    private static final long FRAME_DELAY = 40;
    private static final int COLOR_RADIATE = Color.rgb(0x1E, 0x5A, 0xC8);

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int m_s32MinRadius = 40;
    private int m_s32Speed = 5;
    private int m_s32Offset;
    private boolean m_bIsRadiate;

    private final Runnable m_runnableFrame = new Runnable() {
        @Override
        public void run() {
            // Ends the chain if stopRadiate ran after this post was queued.
            if (!m_bIsRadiate) {
                return;
            }
            m_s32Offset += m_s32Speed;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public RadiationView(Context context) {
        super(context);
    }

    public RadiationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadiationView(Context context, AttributeSet attrs, int s32DefStyle) {
        super(context, attrs, s32DefStyle);
    }

    /** Radius of the centre circle in pixels. */
    public void setMinRadius(int s32MinRadius) {
        m_s32MinRadius = s32MinRadius;
        invalidate();
    }

    /** Pixels the rings grow per frame. */
    public void setSpeed(int s32Speed) {
        m_s32Speed = s32Speed;
    }

    public void startRadiate() {
        // Guards against a second post chain, which would advance the offset twice per frame.
        if (m_bIsRadiate) {
            return;
        }
        m_bIsRadiate = true;
        post(m_runnableFrame);
    }

    public void stopRadiate() {
        m_bIsRadiate = false;
        removeCallbacks(m_runnableFrame);
        m_s32Offset = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the frame loop once the view leaves the window.
        removeCallbacks(m_runnableFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fCenterX = getWidth() / 2f;
        float fCenterY = getHeight() / 2f;
        int s32MaxRadius = Math.min(getWidth(), getHeight()) / 2;
        // A span of 0 or less, meaning the view is no bigger than the centre circle, draws no
        // rings.
        int s32Span = s32MaxRadius - m_s32MinRadius;
        m_paint.setColor(COLOR_RADIATE);
        if (m_bIsRadiate && s32Span > 0) {
            m_paint.setStyle(Paint.Style.STROKE);
            m_paint.setStrokeWidth(4);
            for (int i = 0; i < RING_COUNT; i++) {
                // Rings start a third of the span apart and wrap. With a 200 px view and min
                // radius 40, span is 60 and the rings start 0, 20 and 40 apart. At offset 50 they
                // grow 50, 10 and 30 px, with alpha 43, 213 and 128.
                int s32Grow = (m_s32Offset + i * s32Span / RING_COUNT) % s32Span;
                m_paint.setAlpha(255 - 255 * s32Grow / s32Span);
                canvas.drawCircle(fCenterX, fCenterY, m_s32MinRadius + s32Grow, m_paint);
            }
        }
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setAlpha(255);
        // The centre circle never exceeds half the smaller side of the view.
        canvas.drawCircle(fCenterX, fCenterY, Math.min(m_s32MinRadius, Math.max(s32MaxRadius, 0)), m_paint);
    }
}
