/*
 * A platform ListView that ignores a request to set GONE while it holds no items; INVISIBLE,
 * VISIBLE, and GONE on a non-empty list all reach the superclass.
 */
package com.elnorel.elnorel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ListView extends android.widget.ListView {
    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        // An empty list is never hidden
        if (visibility != View.GONE || getCount() != 0) super.setVisibility(visibility);
    }
}
