/*
 * Shows one live-tracking message as text: coordinates, altitude, bearing, speed and the time of
 * the update. Every constructor goes through init, which inflates one layout and looks up five
 * text views. fill then copies the message's values into those views, using the shared formatters.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.live.LiveTrackingMessage;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;

import java.util.Calendar;

public class UserInfoView extends LinearLayout {


    private TextView locView;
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

    /**
     * Lays the inflated content out vertically and centred; the layout is attached to this view,
     * so the lookups below find its children.
     */
    private void init(Context context, AttributeSet attrs) {

        setOrientation(VERTICAL);

        setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_user_info, this, true);

        locView = findViewById(R.id.user_coords_value) ;
        eleView = findViewById(R.id.user_altitude_value) ;
        bearingView = findViewById(R.id.user_bearing_value) ;
        speedView = findViewById(R.id.user_speed_value) ;
        updateView = findViewById(R.id.user_update_value) ;

    }

    public void fill(LiveTrackingMessage msg) {

        String loc = CoordDisplay.getCoords(getContext(), msg.lat, msg.lon, ", ") ;
        locView.setText(loc);

        // Altitude, bearing and speed are optional: a null value leaves that view unchanged, so a
        // view reused for a new message keeps the previous value.
        if ( msg.alt != null ){
            CharSequence ele = Format.altitude(getContext(), msg.alt.floatValue()) ;
            StringBuffer strBuf = new StringBuffer(ele);
            eleView.setText(strBuf);
        }

        if ( msg.bearing != null ) {
            CharSequence bearing = Format.bearing(getContext(), msg.bearing.floatValue());
            bearingView.setText(bearing);
        }

        if ( msg.speed != null ) {
            CharSequence speed = Format.speed(getContext(), msg.speed.floatValue());
            speedView.setText(speed);
        }

        // Shows the formatted date with a relative time such as "5 minutes ago" on the next line.
        // A minimum resolution of 0 lets the span go down to seconds.
        CharSequence date = Format.date(getContext(), msg.ts);
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(msg.ts, Calendar.getInstance().getTimeInMillis(), 0);
        String time = date + "\n" + relativeTime;
        updateView.setText(time);
    }
}
