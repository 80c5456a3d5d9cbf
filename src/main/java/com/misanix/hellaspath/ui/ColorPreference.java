/*
 * Stores a color preference as an ARGB int, persisted as an int, with transparent as the default.
 * It shows the value as a colored box in its widget layout.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.misanix.hellaspath.R;

public class ColorPreference extends Preference {

    /**
     * Transparent until onSetInitialValue or setValue assigns a value.
     */
    int value = Color.TRANSPARENT;

    public ColorPreference(Context context) {
        super(context);
        init(null, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    public ColorPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }


    private void init(AttributeSet attrs, int defStyle) {
        setWidgetLayoutResource(R.layout.preference_widget_color);
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // setValue calls notifyChanged, which triggers this rebind, so the box always shows the
        // current value.
        View box = holder.findViewById(R.id.color_box);
        box.setBackgroundColor(value);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int, transparent if absent.
        return a.getInt(index, Color.TRANSPARENT);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Restores the persisted int, otherwise uses the default; that default must be an Integer,
        // because null cannot be unboxed.
        setValue(restorePersistedValue ? getPersistedInt(Color.TRANSPARENT) : (Integer) defaultValue);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {

        // A change listener can veto the value, in which case neither the field nor storage
        // changes.
        if (callChangeListener(value)) {
            this.value = value;
            persistInt( value);
            notifyChanged();
        }

    }
}
