package com.activity.wpro.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The app's small sliding menu: the menu view lies behind the screen's content; showMenu() slides the
 * content to the right (all but the behind offset) to uncover it, with a shadow along the content's left
 * edge and the menu fading in. While the menu shows, a tap on the content or a swipe back slides the
 * content home again. A swipe to the right opens the menu from the content's left edge (touch mode
 * margin) or from anywhere (full screen).
 */
public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private static final int DURATION_MS = 250;

    private final FrameLayout m_flBehind;
    private final View m_vShadow;
    private final FrameLayout m_flAbove;
    private final int m_s32TouchSlop;
    private final int m_s32MarginWidth;
    private int m_s32TouchModeAbove = TOUCHMODE_MARGIN;
    private int m_s32BehindOffset;
    private int m_s32ShadowWidth;
    private float m_fFadeDegree;
    private boolean m_bIsMenuShowing;
    private ValueAnimator m_animator;
    private OnOpenListener m_onOpenListener;
    /** Touch on the content: where it went down, the content's place then, and whether it drags. */
    private float m_fDownX, m_fDownY, m_fDownPos;
    private boolean m_bIsTracking, m_bIsDragging;

    public SlidingMenu(Context context) {
        super(context);
        m_flBehind = new FrameLayout(context);
        m_flBehind.setVisibility(View.INVISIBLE);
        addView(m_flBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        m_vShadow = new View(context);
        addView(m_vShadow, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        m_flAbove = new FrameLayout(context);
        addView(m_flAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        m_s32TouchSlop = configuration.getScaledTouchSlop();
        m_s32MarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
    }

    /** The screen's content (above). */
    void setContent(View view) {
        m_flAbove.removeAllViews();
        m_flAbove.addView(view);
    }

    /** The menu (behind the content). */
    void setMenu(View view) {
        m_flBehind.removeAllViews();
        m_flBehind.addView(view);
    }

    public void setTouchModeAbove(int s32Mode) {
        m_s32TouchModeAbove = s32Mode;
    }

    public void setShadowWidthRes(int s32ResId) {
        m_s32ShadowWidth = getResources().getDimensionPixelSize(s32ResId);
        m_vShadow.getLayoutParams().width = m_s32ShadowWidth;
        m_vShadow.requestLayout();
        setPosition(m_flAbove.getTranslationX());
    }

    public void setShadowDrawable(int s32ResId) {
        m_vShadow.setBackgroundResource(s32ResId);
    }

    /** The width of content that stays in sight while the menu shows; the menu takes the rest. */
    public void setBehindOffsetRes(int s32ResId) {
        m_s32BehindOffset = getResources().getDimensionPixelSize(s32ResId);
        ((LayoutParams) m_flBehind.getLayoutParams()).rightMargin = m_s32BehindOffset;
        m_flBehind.requestLayout();
    }

    /** How far the menu is faded (0 none, 1 black) while it is only partly uncovered. */
    public void setFadeDegree(float fDegree) {
        m_fFadeDegree = fDegree;
    }

    /** Told each time the menu opens, by showMenu() or by a swipe. */
    public interface OnOpenListener {
        void onOpen();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        m_onOpenListener = listener;
    }

    public void showMenu() {
        m_bIsMenuShowing = true;
        if (m_onOpenListener != null) {
            m_onOpenListener.onOpen();
        }
        slideTo(getMenuWidth());
    }

    private void showContent() {
        m_bIsMenuShowing = false;
        slideTo(0);
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - m_s32BehindOffset);
    }

    private void slideTo(float fTarget) {
        if (m_animator != null) {
            m_animator.cancel();
        }
        m_animator = ValueAnimator.ofFloat(m_flAbove.getTranslationX(), fTarget);
        m_animator.setDuration(DURATION_MS);
        m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setPosition((Float) animator.getAnimatedValue());
            }
        });
        if (fTarget > 0) {
            m_flBehind.setVisibility(View.VISIBLE);
        }
        m_animator.start();
    }

    /** Puts the content's left edge at x, the shadow just left of it; the menu shows only while uncovered. */
    private void setPosition(float fX) {
        m_flAbove.setTranslationX(fX);
        m_vShadow.setTranslationX(fX - m_s32ShadowWidth);
        m_vShadow.setVisibility(fX > 0 ? View.VISIBLE : View.INVISIBLE);
        m_flBehind.setVisibility(fX > 0 || m_bIsMenuShowing ? View.VISIBLE : View.INVISIBLE);
        int s32MenuWidth = getMenuWidth();
        float fOpen = s32MenuWidth == 0 ? 1 : Math.min(1, fX / s32MenuWidth);
        m_flBehind.setAlpha(1 - m_fFadeDegree * (1 - fOpen));
    }

    @Override
    protected void onSizeChanged(int s32Width, int s32Height, int s32OldWidth, int s32OldHeight) {
        super.onSizeChanged(s32Width, s32Height, s32OldWidth, s32OldHeight);
        setPosition(m_bIsMenuShowing ? getMenuWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_fDownX = event.getX();
                m_fDownY = event.getY();
                m_fDownPos = m_flAbove.getTranslationX();
                m_bIsDragging = false;
                if (m_bIsMenuShowing) {
                    // The uncovered content takes no clicks: a tap there or a swipe closes the menu.
                    m_bIsTracking = m_fDownX >= m_fDownPos;
                    return m_bIsTracking;
                }
                m_bIsTracking = m_s32TouchModeAbove == TOUCHMODE_FULLSCREEN
                        || (m_s32TouchModeAbove == TOUCHMODE_MARGIN && m_fDownX <= m_s32MarginWidth);
                return false;
            case MotionEvent.ACTION_MOVE:
                return m_bIsTracking && startDrag(event);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!m_bIsTracking) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (m_bIsDragging || startDrag(event)) {
                    float fX = m_fDownPos + event.getX() - m_fDownX;
                    setPosition(Math.max(0, Math.min(getMenuWidth(), fX)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                m_bIsTracking = false;
                if (m_bIsDragging && m_flAbove.getTranslationX() > getMenuWidth() / 2f) {
                    showMenu();
                } else {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }

    /** A sideways move past the touch slop starts a drag. */
    private boolean startDrag(MotionEvent event) {
        float fDx = event.getX() - m_fDownX;
        if (Math.abs(fDx) > m_s32TouchSlop && Math.abs(fDx) > Math.abs(event.getY() - m_fDownY)) {
            m_bIsDragging = true;
            if (m_animator != null) {
                m_animator.cancel();
            }
        }
        return m_bIsDragging;
    }
}
