/*
 * Lets the user enter a coordinate in one of four formats (degrees and decimal minutes, degrees
 * minutes seconds, decimal degrees, or Greek grid X/Y) and turns it into a GeoPoint. On creation
 * the view reads the last format index from shared preferences and selects it in the spinner. The
 * spinner's listener then calls setFormat, which records the index in fmt and shows only that
 * format's input panel. getCoords switches on fmt to pick the matching reader. That reader parses
 * the panel's fields and either marks the first bad field with an error and returns null, or
 * returns the converted point. Spinner positions, the formats array and the getCoords cases all
 * share one index order.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.GreekGridProjection;

import org.apache.commons.lang3.StringUtils;
import org.osmdroid.util.GeoPoint;

public class CoordinatesEditView extends LinearLayout {

    /**
     * Index of the active format, 0 to 3 in the order DM, DMS, DD, XY; getCoords reads it to
     * choose the parser.
     */
    int fmt ;
    private static final String TAG = CoordinatesEditView.class.getSimpleName() ;
    private SharedPreferences prefs ;

    /**
     * Input panels indexed like fmt; after setFormat only the panel at fmt is visible.
     */
    LinearLayout [] formats = new LinearLayout[4] ;

    /**
     * Inflates the layout into this view, fills formats and wires the format spinner. It must run
     * before getCoords or setFormat, since both use the inflated children.
     */
    private void create(Context ctx) {

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.coordinates_edit_view, this, true);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(getContext()) ;

        // Last chosen format index, defaulting to 0 (degrees and decimal minutes) when nothing is
        // stored.
        fmt = prefs.getInt("prefs.coord_edit.format", 0) ;

        formats[0] = findViewById(R.id.format_dm) ;
        formats[1] = findViewById(R.id.format_dms) ;
        formats[2] = findViewById(R.id.format_dd) ;
        formats[3] = findViewById(R.id.format_xy) ;

        Spinner formatSpinner = findViewById(R.id.format);

        // Spinner entries come from the coordinate_formats array and their positions are used
        // directly as format indices. That array must therefore list the formats in the same order
        // as formats and the getCoords switch.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.coordinate_formats, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(adapter);

        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setFormat(position) ;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Selecting the stored index makes the spinner notify its listener, which calls setFormat
        // and shows the matching panel.
        formatSpinner.setSelection(fmt);

    }

    public CoordinatesEditView(Context context) {
        super(context);
        create(context);
    }

    public CoordinatesEditView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        create(context);

    }

    public CoordinatesEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CoordinatesEditView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns the point typed in the visible format, or null when its fields fail validation or
     * fmt is outside 0 to 3.
     */
    public GeoPoint getCoords() {
        switch (fmt){
            case 0:
                return getCoordsDM();
            case 1:
                return getCoordsDMS();
            case 2:
                return getCoordsDD();
            case 3:
                return getCoordsXY();
            default:
                return null ;
        }
    }

    private void setFormat(int i) {
        fmt = i ;
        Log.i(TAG, String.valueOf(i)) ;

        // Shows the panel whose index equals i and sets the other three to GONE, so they take no
        // space in the layout.
        for(int j=0; j<4; j++) {
            formats[j].setVisibility( i == j ? VISIBLE : GONE ) ;
        }
    }

    /**
     * Reads a string of fraction digits as an integer scaled to nDigits places by padding it with
     * zeros on the right, so each digit keeps its place value. With nDigits 3, "5" gives 500 and
     * "05" gives 50, which callers divide by 1000 to get 0.5 and 0.05. Longer strings are not cut,
     * and parseInt throws NumberFormatException on non-digit text.
     */
    private static int getDecimal(String text, int nDigits) {
        StringBuilder sb = new StringBuilder(text) ;
        while(sb.length() < nDigits)
            sb.append('0') ;

        return Integer.parseInt(sb.toString()) ;
    }

    /**
     * Parses degrees plus decimal minutes. Degrees are required on both axes, with latitude
     * checked first; minutes and their fraction default to 0. Example: 37, 58 and 5 give 58.500
     * minutes, which is 0.975 degrees, so the latitude is 37.975.
     */
    private GeoPoint getCoordsDM() {

        EditText latDegreesED = findViewById(R.id.dm_lat_degrees) ;
        EditText latMinutesED = findViewById(R.id.dm_lat_minutes_dec) ;
        EditText latMinutesDecimalED = findViewById(R.id.dm_lat_minutes_dec_frac) ;

        EditText lonDegreesED = findViewById(R.id.dm_lon_degrees) ;
        EditText lonMinutesED = findViewById(R.id.dm_lon_minutes_dec) ;
        EditText lonMinutesDecimalED = findViewById(R.id.dm_lon_minutes_dec_frac) ;

        if (StringUtils.isEmpty(latDegreesED.getText())) {
            latDegreesED.setError(getResources().getString(R.string.invalid_coords)) ;
            return null ;
        }

        if (StringUtils.isEmpty(lonDegreesED.getText())) {
            lonDegreesED.setError(getResources().getString(R.string.invalid_coords)) ;
            return null ;
        }

        // Integer.parseInt throws NumberFormatException for text that is not a plain integer.
        int latDegrees = Integer.parseInt(latDegreesED.getText().toString()) ;
        int lonDegrees = Integer.parseInt(lonDegreesED.getText().toString()) ;

        int latMinutes = 0 ;

        if ( !  StringUtils.isEmpty(latMinutesED.getText().toString())) latMinutes =  Integer.parseInt(latMinutesED.getText().toString()) ;

        int lonMinutes = 0 ;

        if ( !  StringUtils.isEmpty(lonMinutesED.getText().toString())) lonMinutes = Integer.parseInt(lonMinutesED.getText().toString()) ;

        // Minutes above 59 get an error on their own field, and parsing stops there.
        if (latMinutes > 59) {
            latMinutesED.setError(getResources().getString(R.string.coords_less_than_60)) ;
            return null ;
        }

        if (lonMinutes > 59) {
            lonMinutesED.setError(getResources().getString(R.string.coords_less_than_60)) ;
            return null ;
        }

        int latMinutesDecimal = 0 ;
        // Up to three fraction digits count as thousandths of a minute; getDecimal does the
        // padding.
        if ( !  StringUtils.isEmpty(latMinutesDecimalED.getText().toString())) latMinutesDecimal = getDecimal(latMinutesDecimalED.getText().toString(), 3)  ;

        int lonMinutesDecimal = 0 ;
        if (!  StringUtils.isEmpty(lonMinutesDecimalED.getText().toString())) lonMinutesDecimal = getDecimal(lonMinutesDecimalED.getText().toString(), 3)  ;


        double dlat = latMinutes + latMinutesDecimal / 1000.0 ;
        double dlon = lonMinutes + lonMinutesDecimal / 1000.0 ;

        // Minutes are turned into a fraction of a degree before the whole degrees are added.
        dlat /= 60.0 ;
        dlon /= 60.0 ;

        // restore original coords

            dlat += latDegrees ;
            dlon += lonDegrees ;

        return new GeoPoint(dlat, dlon) ;
    }

    /**
     * Parses degrees, minutes, seconds and a fraction of a second. Degrees are required and the
     * rest default to 0, as in getCoordsDM, and minutes and seconds are each limited to 0 to 59.
     * Example: 37, 58, 30 and 5 give 30.500 seconds, then 58.50833 minutes, then 0.975139 degrees,
     * so the latitude is 37.975139.
     */
    private GeoPoint getCoordsDMS() {

        EditText latDegreesED = findViewById(R.id.dms_lat_degrees) ;
        EditText latMinutesED = findViewById(R.id.dms_lat_minutes) ;
        EditText latSecondsED = findViewById(R.id.dms_lat_seconds) ;
        EditText latSecondsDecimalED = findViewById(R.id.dms_lat_seconds_frac) ;

        EditText lonDegreesED = findViewById(R.id.dms_lon_degrees) ;
        EditText lonMinutesED = findViewById(R.id.dms_lon_minutes) ;
        EditText lonSecondsED = findViewById(R.id.dms_lon_seconds) ;
        EditText lonSecondsDecimalED = findViewById(R.id.dms_lon_seconds_frac) ;

        if (StringUtils.isEmpty(latDegreesED.getText())) {
            latDegreesED.setError(getResources().getString(R.string.invalid_coords));
            return null ;
        }

        if (StringUtils.isEmpty(lonDegreesED.getText())) {
            lonDegreesED.setError(getResources().getString(R.string.invalid_coords)) ;
            return null ;
        }

        int latDegrees = Integer.parseInt(latDegreesED.getText().toString()) ;
        int lonDegrees = Integer.parseInt(lonDegreesED.getText().toString()) ;

        int latMinutes = 0 ;

        if ( !  StringUtils.isEmpty(latMinutesED.getText().toString())) latMinutes =  Integer.parseInt(latMinutesED.getText().toString()) ;

        int lonMinutes = 0 ;

        if ( !  StringUtils.isEmpty(lonMinutesED.getText().toString())) lonMinutes = Integer.parseInt(lonMinutesED.getText().toString()) ;

        if (latMinutes > 59) {
            latMinutesED.setError(getResources().getString(R.string.coords_less_than_60)) ;
            return null ;
        }

        if (lonMinutes > 59) {
            lonMinutesED.setError(getResources().getString(R.string.coords_less_than_60)) ;
            return null ;
        }

        int latSeconds = 0 ;
        if ( !  StringUtils.isEmpty(latSecondsED.getText().toString())) latSeconds = Integer.parseInt(latSecondsED.getText().toString()) ;

        int lonSeconds = 0 ;
        if ( !  StringUtils.isEmpty(lonSecondsED.getText().toString())) lonSeconds = Integer.parseInt(lonSecondsED.getText().toString()) ;

        // Seconds get the same upper bound as minutes and are checked only after both minute
        // checks have passed.
        if (latSeconds > 59) {
            latSecondsED.setError(getResources().getString(R.string.coords_less_than_60)) ;
            return null ;
        }

        if (lonSeconds > 59) {
            lonSecondsED.setError(getResources().getString(R.string.coords_less_than_60)) ;
            return null ;
        }

        int latSecondsDecimal = 0 ;
        if ( !  StringUtils.isEmpty(latSecondsDecimalED.getText().toString())) latSecondsDecimal = getDecimal(latSecondsDecimalED.getText().toString(), 3)  ;

        int lonSecondsDecimal = 0 ;
        if (!  StringUtils.isEmpty(lonSecondsDecimalED.getText().toString())) lonSecondsDecimal = getDecimal(lonSecondsDecimalED.getText().toString(), 3)  ;

        // Seconds and their thousandths are folded into minutes, then the minutes into degrees.
        double minutes = latMinutes + (latSeconds + latSecondsDecimal / 1000.0) / 60.0 ;
        double dlat = minutes / 60.0 ;

        minutes = lonMinutes + (lonSeconds + lonSecondsDecimal / 1000.0) / 60.0 ;
        double dlon = minutes / 60.0  ;

        // restore original coords

        dlat += latDegrees ;
        dlon += lonDegrees ;

        return new GeoPoint(dlat, dlon) ;
    }

    /**
     * Parses decimal degrees from an integer part and a separate fraction field read as
     * millionths. Example: 23 and 7275 give 727500 after padding, so 23.7275.
     */
    private GeoPoint getCoordsDD() {

        EditText latDegreesED = findViewById(R.id.dd_lat) ;
        EditText latDecimalED = findViewById(R.id.dd_lat_frac) ;

        EditText lonDegreesED = findViewById(R.id.dd_lon) ;
        EditText lonDecimalED = findViewById(R.id.dd_lon_frac) ;

        if (StringUtils.isEmpty(latDegreesED.getText())) {
            latDegreesED.setError(getResources().getString(R.string.invalid_coords)) ;
            return null ;
        }

        if (StringUtils.isEmpty(lonDegreesED.getText())) {
            lonDegreesED.setError(getResources().getString(R.string.invalid_coords)) ;
            return null ;
        }

        int latDegrees = Integer.parseInt(latDegreesED.getText().toString()) ;
        int lonDegrees = Integer.parseInt(lonDegreesED.getText().toString()) ;

        int latDecimal = 0 ;
        if ( !  StringUtils.isEmpty(latDecimalED.getText().toString())) latDecimal =  getDecimal(latDecimalED.getText().toString(), 6) ;

        int lonDecimal = 0 ;
        if ( !  StringUtils.isEmpty(lonDecimalED.getText().toString())) lonDecimal =  getDecimal(lonDecimalED.getText().toString(), 6) ;

        double dlat = latDegrees + latDecimal  / 1e6 ;
        double dlon = lonDegrees +lonDecimal  / 1e6 ;

        return new GeoPoint(dlat, dlon) ;
    }

    /**
     * Parses Greek grid X and Y as integers and projects them to WGS84. X needs at least six
     * characters and Y at least seven; shorter input sets an error on that field and returns null.
     */
    private GeoPoint getCoordsXY() {

        EditText xED = findViewById(R.id.xy_x) ;
        EditText yED = findViewById(R.id.xy_y) ;

        String xStr = xED.getText().toString() ;
        String yStr = yED.getText().toString() ;

        if (xStr.length() < 6) {
            xED.setError(getResources().getString(R.string.ggrs_x_coords_error)) ;
            return null ;
        }

        if (yStr.length() < 7) {
            yED.setError(getResources().getString(R.string.ggrs_y_coords_error)) ;
            return null ;
        }

        int x = Integer.parseInt(xStr) ;
        int y = Integer.parseInt(yStr) ;

        // Index 1 of the result is used as latitude and index 0 as longitude, following the
        // GeoPoint(latitude, longitude) order; the third argument is passed as 0.
        double [] ret = GreekGridProjection.ggrs87_to_wgs84(x, y, 0) ;

        return new GeoPoint(ret[1], ret[0]) ;
    }



}
