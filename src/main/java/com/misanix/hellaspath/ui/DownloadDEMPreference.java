/*
 * A switch preference that, on construction, keeps the summary given by its XML attributes in
 * attrSummary; the one-argument constructor delegates with null attributes.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

public class DownloadDEMPreference extends SwitchPreference {

    CharSequence attrSummary  ;

    public DownloadDEMPreference(final Context context) {
        this(context, null);
    }
    public DownloadDEMPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        attrSummary = super.getSummary() ;

    }

}
