/*
 * Extends the platform list view so that a request to set GONE is ignored while the list has no
 * items, and every other visibility request passes through.
 */
package com.elnorel.elnorel.ui;

import android.content.Context;
import android.util.AttributeSet;

public class ListView extends android.widget.ListView {

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility != GONE || getCount() != 0) {
            super.setVisibility(visibility);
        }
    }
}
