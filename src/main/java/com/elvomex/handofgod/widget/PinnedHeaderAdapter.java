/*
 * Serves a flat list of strings in which the rows at mListSectionPos are section headings and the
 * rest are names, and also drives the pinned header of a PinnedHeaderListView. Headings and names
 * have separate view types, so the list reuses a recycled view only for a row of the same type. As
 * the scroll listener it hands the first visible row to the list, which then asks
 * getPinnedHeaderState and configurePinnedHeader for the header's state and text.
 */
package com.elvomex.handofgod.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvomex.handofgod.R;

import java.util.ArrayList;

/**
 * Rows of names under letter sections. The section rows cannot be clicked.
 */
public class PinnedHeaderAdapter extends BaseAdapter implements IPinnedHeader, AbsListView.OnScrollListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;

    private final LayoutInflater mInflater;
    /**
     * Both lists are kept by reference, so changes the caller makes to them change what the
     * adapter reports.
     */
    private final ArrayList<String> mListItems;
    private final ArrayList<Integer> mListSectionPos;
    private final boolean mWithoutArrow;

    public PinnedHeaderAdapter(Context context, ArrayList<String> listItems, ArrayList<Integer> listSectionPos) {
        this(context, listItems, listSectionPos, false);
    }

    public PinnedHeaderAdapter(Context context, ArrayList<String> listItems, ArrayList<Integer> listSectionPos,
                               boolean withoutArrow) {
        mInflater = LayoutInflater.from(context);
        mListItems = listItems;
        mListSectionPos = listSectionPos;
        mWithoutArrow = withoutArrow;
    }

    @Override
    public int getCount() {
        return mListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !mListSectionPos.contains(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean section = getItemViewType(position) == TYPE_SECTION;
        if (convertView == null) {
            // The layout is chosen only on inflation, which is correct because a reused view
            // always has this row's type.
            int layout = section ? R.layout.sport_section
                    : mWithoutArrow ? R.layout.sport_item_without_arrow : R.layout.sport_item;
            convertView = mInflater.inflate(layout, parent, false);
        }
        // Heading and name layouts each hold their own text view id, so the id must follow the row
        // type.
        TextView text = (TextView) convertView.findViewById(section ? R.id.tvSportSection : R.id.tvSportName);
        text.setText(mListItems.get(position));
        return convertView;
    }

    /**
     * Row index of the section with the given letter, or -1.
     */
    public int getSectionPosition(String section) {
        // Returns the first heading equal to the letter, matched case-sensitively.
        for (int position : mListSectionPos) {
            if (mListItems.get(position).equals(section)) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0 || getCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        // The header is pushed up when the next row is a heading: with headings at 0 and 5, first
        // row 4 gives PUSHED_UP and first row 2 gives VISIBLE.
        return mListSectionPos.contains(position + 1) ? PINNED_HEADER_PUSHED_UP : PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View header, int position) {
        // Keeps the last heading at or before the position, which relies on ascending section
        // positions; with headings at 0 and 5, row 7 shows row 5's text.
        int sectionPos = 0;
        for (int pos : mListSectionPos) {
            if (pos <= position) {
                sectionPos = pos;
            }
        }
        ((TextView) header).setText(mListItems.get(sectionPos));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView has a header to update.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }
}
