/*
 * A dialog preference that adds nothing to its superclass except the (Context, AttributeSet)
 * constructor that XML inflation calls.
 */
package com.zenvitra.android.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class YesNoPreference extends DialogPreference {

    public YesNoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
