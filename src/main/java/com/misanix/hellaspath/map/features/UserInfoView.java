/*
 * Displays a user location message as a vertical, centered block of formatted text fields:
 * coordinates, altitude, bearing, speed and last update time. Each of the four constructors calls
 * init(), which inflates the layout into this view and caches its text views. fill() then writes
 * the values and can be called again for each new message.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.UserLocationMsg;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import java.util.Calendar;

public class UserInfoView extends LinearLayout {


    /**
     * Text views found once in init(); fill() relies on init() having run and on the layout
     * holding these ids.
     */
    private TextView locView ;
    private TextView eleView;
    private TextView bearingView;
    private TextView speedView;
    private TextView updateView;

    public UserInfoView(Context context) {
        super(context);
        init(context, null);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public UserInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs)
    {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // findViewById below can reach them.
        inflater.inflate(R.layout.view_user_info, this, true) ;

        locView = (TextView) findViewById(R.id.user_coords_value);
        eleView = (TextView) findViewById(R.id.user_altitude_value);

        bearingView = (TextView) findViewById(R.id.user_bearing_value);
        speedView = (TextView) findViewById(R.id.user_speed_value);
        updateView = (TextView) findViewById(R.id.user_update_value);

    }

    public void fill(UserLocationMsg msg) {
        Context infoCtx = getContext() ;

        String coordsStr = CoordDisplay.formatCoords(msg.coords.getLatitude(), msg.coords.getLongitude(), ", ") ;
        locView.setText(coordsStr);

        // Numeric fields are cast to float before formatting, so altitude, bearing and speed all
        // go through the float formatters.
        CharSequence alt = Format.altitude(infoCtx, (float) msg.alt);
        StringBuffer altStr = new StringBuffer(alt) ;
        eleView.setText(altStr);

        String bearing = Format.bearing(infoCtx, (float) msg.bearing) ;
        bearingView.setText(bearing);

        CharSequence speed = Format.speed(infoCtx, (float) msg.speed) ;
        speedView.setText(speed);

        String timeStr = Format.date(infoCtx, msg.ts) ;
        // The update line joins the absolute date and a relative span computed against the current
        // time, separated by a newline.
        CharSequence dateReln = DateUtils.getRelativeTimeSpanString(msg.ts, Calendar.getInstance().getTimeInMillis(), 0);

        timeStr += "\n";
        timeStr += dateReln ;
        updateView.setText(timeStr);
    }
}
