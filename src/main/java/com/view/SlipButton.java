/*
 * A two-state switch view whose only state is m_bIsSelect. setSelect writes it silently,
 * performClick toggles it and tells the listener, and isSelect and onDraw read it. Both writers
 * call invalidate, so the next onDraw picks the track colour and knob side from the new value.
 * onMeasure asks for 52 by 30 density-independent pixels unless the parent's spec decides
 * otherwise. onDraw fits the track to the padded area, so the knob keeps to the rounded ends at
 * any size.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch. A click (or tap) toggles it and reports the new state to the
 * OnChangedListener; setSelect only sets the state. Drawn as a rounded track (green on,
 * grey off, faded when disabled) with a white knob at the right (on) or left (off).
 */
public class SlipButton extends View {
    private static final int COLOR_ON = Color.rgb(0x2E, 0x9E, 0x4F);
    private static final int COLOR_OFF = Color.rgb(0xB0, 0xB0, 0xB0);

    private boolean m_bIsSelect;
    private OnChangedListener m_onChangedListener;
    /**
     * Shared by the track and the knob; colour and alpha are set again before each shape, so
     * neither inherits the other's paint state.
     */
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_rectF = new RectF();

    public interface OnChangedListener {
        void OnChanged(View v, boolean checkState);
    }

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs, int s32DefStyle) {
        super(context, attrs, s32DefStyle);
        init();
    }

    private void init() {
        // Being clickable lets View's own touch handling turn a tap into performClick, where the
        // toggle happens.
        setClickable(true);
    }

    public void setSelect(boolean bIsSelect) {
        // Setting the current value again does nothing: no repaint and, unlike performClick, never
        // a listener call.
        if (m_bIsSelect != bIsSelect) {
            m_bIsSelect = bIsSelect;
            invalidate();
        }
    }

    public boolean isSelect() {
        return m_bIsSelect;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        m_onChangedListener = listener;
    }

    @Override
    public boolean performClick() {
        // A disabled switch keeps its state and skips the listener, but super.performClick still
        // runs, so a plain OnClickListener fires either way.
        if (isEnabled()) {
            m_bIsSelect = !m_bIsSelect;
            invalidate();
            if (m_onChangedListener != null) {
                m_onChangedListener.OnChanged(this, m_bIsSelect);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int s32WidthSpec, int s32HeightSpec) {
        float fDensity = getResources().getDisplayMetrics().density;
        // At density 2.0, 52 * 2 + 0.5 truncates to 104 px; resolveSize keeps 104 under an AT_MOST
        // spec that allows it and takes the spec's size under EXACTLY.
        int s32Width = resolveSize((int) (52 * fDensity + 0.5f), s32WidthSpec);
        int s32Height = resolveSize((int) (30 * fDensity + 0.5f), s32HeightSpec);
        setMeasuredDimension(s32Width, s32Height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float fHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Padding that fills the view leaves nothing to draw, and returning here also keeps the
        // radius from going negative.
        if (fWidth <= 0 || fHeight <= 0) {
            return;
        }
        float fLeft = getPaddingLeft();
        float fTop = getPaddingTop();
        float fRadius = fHeight / 2;
        int s32Alpha = isEnabled() ? 255 : 100;

        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(m_bIsSelect ? COLOR_ON : COLOR_OFF);
        m_paint.setAlpha(s32Alpha);
        m_rectF.set(fLeft, fTop, fLeft + fWidth, fTop + fHeight);
        canvas.drawRoundRect(m_rectF, fRadius, fRadius, m_paint);

        // Height 60 gives radius 30, inset 6 and knob radius 24, leaving a 6 px rim of track round
        // the knob.
        float fInset = fHeight * 0.1f;
        float fKnobRadius = fRadius - fInset;
        float fKnobX = m_bIsSelect ? (fLeft + fWidth - fRadius) : (fLeft + fRadius);
        m_paint.setColor(Color.WHITE);
        // setColor restored full opacity, so the disabled fade must be applied again for the knob.
        m_paint.setAlpha(s32Alpha);
        canvas.drawCircle(fKnobX, fTop + fRadius, fKnobRadius, m_paint);
    }
}
