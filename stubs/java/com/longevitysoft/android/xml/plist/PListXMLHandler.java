/*
 * Stand-in for the plist library's handler: it holds the plist of the latest parse.
 */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {

    private PList plist;

    public PList getPlist() {
        return plist;
    }

    void setPlist(PList plist) {
        this.plist = plist;
    }
}
