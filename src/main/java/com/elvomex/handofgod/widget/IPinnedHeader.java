/*
 * Reports one of three pinned-header states for a list position and sets up the header view for a
 * position.
 */
package com.elvomex.handofgod.widget;

import android.view.View;

public interface IPinnedHeader {
    int PINNED_HEADER_GONE = 0;
    int PINNED_HEADER_VISIBLE = 1;
    int PINNED_HEADER_PUSHED_UP = 2;
    public int getPinnedHeaderState(int position);
    public void configurePinnedHeader(View header, final int position);
}
