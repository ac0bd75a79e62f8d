/*
 * Stand-in for the two-sided sliding menu library: a view that takes the activity's content and
 * slides a left or a right menu over it, with a shadow along the menu's inner edge and the content
 * dimmed behind it. Menus open only through the calls; no swiping.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    public static final int LEFT_RIGHT = 2;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_CONTENT = 1;

    private static final int CLOSED = 0;
    private static final int LEFT_OPEN = 1;
    private static final int RIGHT_OPEN = 2;

    private View mContent;
    private View mMenu;
    private View mSecondaryMenu;
    private Drawable mShadow;
    private Drawable mSecondaryShadow;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mFadeDegree;
    private int mState = CLOSED;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * The mode is ignored in this stub, unlike the library, which uses it to decide which sides
     * have menus; here both menus can always open.
     */
    public void setMode(int mode) {
    }

    /**
     * The touch mode is ignored here, unlike the library, which applies it to swipes on the
     * content.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setMenu(View menu) {
        mMenu = replace(mMenu, menu);
    }

    public void setSecondaryMenu(View menu) {
        mSecondaryMenu = replace(mSecondaryMenu, menu);
    }

    private View replace(View old, View menu) {
        if (old != null) {
            removeView(old);
        }
        menu.setVisibility(View.GONE);
        addView(menu);
        return menu;
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
    }

    public void setSecondaryShadowDrawable(int resId) {
        mSecondaryShadow = getResources().getDrawable(resId);
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    /**
     * Moves the activity's content view into this view, which takes its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The slide style is ignored in this stub, which always moves the content view; the
        // library does that only for SLIDING_CONTENT and moves the window's decor view for
        // SLIDING_WINDOW.
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        mContent = contentParent.getChildAt(0);
        contentParent.removeView(mContent);
        addView(mContent, 0);
        contentParent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu(boolean animate) {
        show(LEFT_OPEN, animate);
    }

    public void showSecondaryMenu(boolean animate) {
        show(RIGHT_OPEN, animate);
    }

    /**
     * Closes the open menu, or opens the left one when none is open.
     */
    public void toggle(boolean animate) {
        show(mState == CLOSED ? LEFT_OPEN : CLOSED, animate);
    }

    public boolean isMenuShowing() {
        return mState != CLOSED;
    }

    private void show(int state, boolean animate) {
        final View closing = menuFor(mState);
        View opening = menuFor(state);
        mState = state;
        if (closing != null && closing != opening) {
            if (animate) {
                closing.animate().translationX(offScreen(closing)).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (menuFor(mState) != closing) {
                            closing.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                closing.setVisibility(View.GONE);
            }
        }
        if (opening != null) {
            opening.animate().cancel();
            opening.setVisibility(View.VISIBLE);
            if (animate) {
                opening.setTranslationX(offScreen(opening));
                opening.animate().translationX(0);
            } else {
                opening.setTranslationX(0);
            }
        }
        invalidate();
    }

    private View menuFor(int state) {
        return state == LEFT_OPEN ? mMenu : state == RIGHT_OPEN ? mSecondaryMenu : null;
    }

    private float offScreen(View menu) {
        int width = getWidth() - mBehindOffset;
        return menu == mMenu ? -width : width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int menuWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(child == mContent ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : menuWidthSpec,
                    heightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mContent != null) {
            mContent.layout(0, 0, width, height);
        }
        if (mMenu != null) {
            mMenu.layout(0, 0, width - mBehindOffset, height);
        }
        if (mSecondaryMenu != null) {
            mSecondaryMenu.layout(mBehindOffset, 0, width, height);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        View open = menuFor(mState);
        if (child == open) {
            // Dims the content behind the open menu, then draws the shadow along its inner edge.
            canvas.drawColor(Color.argb((int) (mFadeDegree * 255), 0, 0, 0));
            int x = (int) (child == mMenu ? child.getRight() + child.getTranslationX()
                    : child.getLeft() + child.getTranslationX() - mShadowWidth);
            Drawable shadow = child == mMenu ? mShadow : mSecondaryShadow;
            if (shadow != null) {
                shadow.setBounds(x, 0, x + mShadowWidth, getHeight());
                shadow.draw(canvas);
            }
        }
        return super.drawChild(canvas, child, drawingTime);
    }
}
