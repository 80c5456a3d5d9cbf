/*
 * Settings entry that shows a Material RangeSlider and stores the chosen interval as a single
 * "start,end" string preference, with bounds and step read from custom XML attributes. On each
 * bind the stored string is parsed and clamped to the bounds, and every slider change writes it
 * back.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.google.android.material.slider.RangeSlider;
import com.misanix.hellaspath.R;

import java.util.List;

public class RangeSliderPreference extends Preference {

    private float minVal = 0, maxVal = 100, stepVal = 1;

    public RangeSliderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_range_slider_layout);

        // Indices are positions within the R.styleable.RangeSliderPreference array, with fallbacks
        // of 0, 100 and 1 when an attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSliderPreference);
        minVal = a.getFloat(1, 0);
        maxVal = a.getFloat(0, 100);
        stepVal = a.getFloat(2, 1);
        a.recycle();

    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        if (defaultValue != null) {
            // Keeps an already stored value and only writes the XML default when nothing has been
            // persisted yet.
            persistString(getPersistedString((String) defaultValue));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        RangeSlider slider = (RangeSlider) holder.findViewById(R.id.range_slider);

        slider.setValueFrom(minVal);
        slider.setValueTo(maxVal);

        TextView title = (TextView) holder.findViewById(R.id.title) ;
        title.setText(getTitle());

        String def = getPersistedString("");
        if (!def.isEmpty()) {
            String[] parts = def.split("[,]");
            if (parts.length == 2) {
                float v1 = Float.parseFloat(parts[0]);
                float v2 = Float.parseFloat(parts[1]);

                // Clamping keeps stale values inside the current range, e.g. "20,150" with bounds
                // 0..100 becomes 20 and 100.
                v1 = Math.max(minVal, Math.min(maxVal, v1));
                v2 = Math.max(minVal, Math.min(maxVal, v2));

                slider.setValues(v1, v2);
            } else {
                slider.setValues(minVal, maxVal);
            }
        } else {
            slider.setValues(minVal, maxVal);
        }

        slider.addOnChangeListener((s, value, fromUser) -> {
            List<Float> values = s.getValues();
            float start = values.get(0);
            float end = values.get(1);
            // Stored via Float's string form, e.g. "20.0,80.0", which the split above parses back
            // on the next bind.
            persistString(start + "," + end);
        });
    }
}
