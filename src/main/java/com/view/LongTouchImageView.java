/*
 * Forwards long presses to a single custom listener. The view's own long-click listener is
 * installed by every constructor.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that reports a long press to its OnMyLongTouchListener.
 */
public class LongTouchImageView extends ImageView {
    private OnMyLongTouchListener m_listener;

    public interface OnMyLongTouchListener {
        void onMyLongTouch();
    }

    public LongTouchImageView(Context context) {
        super(context);
        init();
    }

    public LongTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LongTouchImageView(Context context, AttributeSet attrs, int s32DefStyle) {
        super(context, attrs, s32DefStyle);
        init();
    }

    private void init() {
        setLongClickable(true);
        // Returning false when no listener is set leaves the long press unconsumed, so releasing
        // the finger can still produce a normal click.
        super.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (m_listener != null) {
                    m_listener.onMyLongTouch();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Passing null detaches the listener; later long presses then return false.
     */
    public void setMyLongTouchListener(OnMyLongTouchListener listener) {
        m_listener = listener;
    }
}
