/*
 * Extends the platform preference category so that, when the inherited header view is a text view,
 * its text is drawn in the app's blue text colour. The four constructors only forward to the
 * matching superclass constructors.
 */
package com.elnorel.elnorel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elnorel.elnorel.Logger;
import com.elnorel.elnorel.R;

public class PreferenceCategory extends android.preference.PreferenceCategory {

    public PreferenceCategory(Context context) {
        super(context);
    }

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        try {
            // The cast fails when the inherited view is not a text view; the exception message is
            // logged and the fallback below is used without recolouring.
            TextView v = (TextView) super.onCreateView(parent);
            if (v != null) {
                v.setTextColor(ContextCompat.getColor(v.getContext(), R.color.blue_text));
                return v;
            }
        } catch (ClassCastException e) {
            Logger.info("PreferenceCategory", e.getMessage());
        }
        // Reached after a failed cast or a null view, and it calls the superclass again, so a
        // second view is built instead of reusing the first.
        return super.onCreateView(parent);
    }
}
