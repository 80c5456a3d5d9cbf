/*
 * Preference that holds a marker IconStyle, persists it as a JSON string and shows it as an icon
 * in its widget area. Each constructor calls init to set the widget layout. onBindViewHolder puts
 * a new IconDrawable for the current style into that layout's image view. The initial value is
 * built from the XML default id or parsed from the persisted JSON, normalized, and passed to
 * setValue. setValue asks the change listener, then stores, persists and notifies.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.IconStyle;

/*
    This is a preference showing the selected marker style icon in its widget
 */
public class MarkerPreference extends Preference {

    IconStyle style ;

    public MarkerPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, defStyleAttr);
    }

    public MarkerPreference(Context context) {
        super(context);
        init(null, 0);
    }

    public MarkerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public MarkerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setWidgetLayoutResource(R.layout.preference_widget_marker);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The widget layout must contain an ImageView with id icon, or this cast or the next call
        // fails.
        ImageView imageView = (ImageView) holder.findViewById(R.id.icon);

        // A new drawable is made on every bind, so it always reflects the current style.
        imageView.setImageDrawable(new IconDrawable(getContext(), style)) ;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index) ;
    }

    @Override
    protected void onSetInitialValue( boolean restoreValue, Object defaultValueObj) {
        IconStyle value ;
        // With no saved value, the XML default supplies only the style's id; the style is then
        // normalized.
        if ( !restoreValue) {
            value = new IconStyle() ;
            value.id = (String)defaultValueObj ;
            value.normalize() ;
        }
        else {
            // A restored style is normalized the same way as a default one before use.
            value = IconStyle.parseJson(getPersistedString("")) ;
            value.normalize() ;
        }
        setValue(value);
    }


    public IconStyle getValue() {
        return style;
    }

    public void setValue( IconStyle style  ) {
        if ( callChangeListener(style ) ) {
            this.style = style ;
            // Stored as toJSON text and read back with IconStyle.parseJson in onSetInitialValue.
            persistString(style.toJSON()) ;
            notifyChanged() ;
        }
    }


}
