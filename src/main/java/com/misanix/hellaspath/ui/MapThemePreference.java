/*
 * Preference that stores the selected map theme's id as a string and shows that theme's title as
 * its summary. init builds the list of themes used for title lookup: the default map theme first,
 * then the themes ThemeManager reports as installed. The initial value comes from the XML default
 * or the persisted string. Every change goes through setValue, which asks the change listener,
 * updates the summary, persists the id and notifies.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.model.InstalledMapTheme;
import com.misanix.hellaspath.storage.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/*
    This is a preference storing the selected map theme
 */
public class MapThemePreference extends Preference {

    ThemeManager themeManager ;
    /**
     * Built once at construction, so a theme installed afterwards gets no summary until the
     * preference is recreated.
     */
    List<InstalledMapTheme> themes = new ArrayList<>() ;
    String themeId ;
    InstalledMapTheme defaultTheme ;

    public MapThemePreference(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MapThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MapThemePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public MapThemePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        themeManager = ThemeManager.getInstance() ;
        defaultTheme = DroidMapView.defaultMapTheme(context) ;
        themes.add(defaultTheme) ;
        themes.addAll(themeManager.getInstalled(context)) ;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a theme id string.
        return a.getString(index) ;
    }

    @Override
    protected void onSetInitialValue( boolean restoreValue, Object defaultValueObj) {
        // When restoring with nothing persisted, the id is the empty string.
        if ( !restoreValue ) themeId = (String)defaultValueObj ;
        else themeId = getPersistedString("") ;

        // The change listener is consulted even for the initial value; if it refuses, themeId
        // keeps the value set above, but nothing is persisted and the summary is not set.
        setValue(themeId);
    }


    public String getValue() {
        return themeId ;
    }

    public void setValue( String id ) {
        if ( callChangeListener(id ) ) {
            themeId = id ;

            // The first theme with a matching id sets the summary; an id matching no theme leaves
            // the previous summary in place.
            for( InstalledMapTheme theme: themes ) {
                if ( theme.id.equals(id) ) {
                    setSummary(theme.title);
                    break ;
                }
            }

            persistString(id) ;
            notifyChanged() ;
        }
    }

}
