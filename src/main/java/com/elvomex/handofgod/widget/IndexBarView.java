/*
 * Draws the section letters of a PinnedHeaderListView in equal vertical slots and turns a touch
 * into the letter of the slot under it. setData takes the letters from the rows at the section
 * positions and keeps the list to notify; until then the view draws nothing and ignores touches.
 */
package com.elvomex.handofgod.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A column of section letters; a touch moves the list to the letter under the finger.
 */
public class IndexBarView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<String> mSections = new ArrayList<String>();
    private PinnedHeaderListView mListView;

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(PinnedHeaderListView listView, ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
        mListView = listView;
        mSections.clear();
        for (int position : listSectionPos) {
            mSections.add(listItems.get(position));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSections.isEmpty()) {
            return;
        }
        // With 400 px and 8 letters a slot is 50 px and letter 2 is centred at 125 px; subtracting
        // half of ascent plus descent centres the glyph on that point.
        float sectionHeight = (float) getHeight() / mSections.size();
        for (int i = 0; i < mSections.size(); i++) {
            canvas.drawText(mSections.get(i), getWidth() / 2f, sectionHeight * (i + 0.5f) - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSections.isEmpty() || mListView == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Y 130 of 400 px with 8 letters gives 2.6, truncated to 2; the clamp keeps drags
            // above or below the view in range.
            int index = (int) (event.getY() / getHeight() * mSections.size());
            index = Math.max(0, Math.min(mSections.size() - 1, index));
            mListView.filterList(event.getY(), mSections.size(), mSections.get(index));
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
