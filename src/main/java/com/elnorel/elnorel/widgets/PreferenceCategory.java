/*
 * A framework PreferenceCategory whose title view is drawn in the app's blue_text color. Its
 * constructors only pass their arguments on to the superclass.
 */
package com.elnorel.elnorel.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.elnorel.elnorel.R;
import com.elnorel.elnorel.utils.Logger2;

public class PreferenceCategory extends android.preference.PreferenceCategory {

    public PreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceCategory(Context context) {
        super(context);
    }


    @Override
    protected View onCreateView(ViewGroup parent) {
        try {
            // The superclass view is cast to TextView; a view of any other type makes the cast
            // throw, which is caught and logged below.
            TextView tv = (TextView) super.onCreateView(parent);
            if (tv != null) {
                tv.setTextColor(ContextCompat.getColor(tv.getContext(), R.color.blue_text));
                return tv;
            }
        } catch (ClassCastException e) {
            Logger2.log("PreferenceCategory", e.getMessage());
        }
        // Fallback when the view was null or not a TextView: the superclass builds a second view,
        // returned without the color change.
        return super.onCreateView(parent);
    }
}
