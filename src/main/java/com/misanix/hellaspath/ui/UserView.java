/*
 * Panel for one tracked user, built by inflating its layout in the constructor. update draws a
 * round letter icon in the user's colours, sets the name and passes the latest message to the
 * embedded UserInfoView. A stop-following button appears only when the user has a public topic,
 * and it reports that topic to the optional Listener.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.overlays.LiveTrackingOverlay;

public class UserView extends LinearLayout {

    private Listener listener = null;

    /**
     * Looks up the child views on every call, so it may be called again whenever a new message
     * arrives for the user.
     */
    public void update(LiveTrackingOverlay.User user){

        AppCompatImageView iv = findViewById(R.id.user_icon) ;

        // The icon is drawn from the user's name at 0.8 scale inside a circle, with fill and text
        // colours taken from the user.
        LetterDrawable ld = new LetterDrawable() ;
        ld.setLetter(user.msg.name);
        ld.setFillColor(user.fillColor);
        ld.setTextColor(user.textColor);
        ld.setCircle(true);
        ld.setScale(0.8f);

        iv.setImageDrawable(ld);

        TextView tv = findViewById(R.id.user_name) ;
        tv.setText(user.msg.name);

        UserInfoView infoView = findViewById(R.id.user_info) ;
        infoView.fill(user.msg);

        MaterialButton stopFollowingBtn = findViewById(R.id.stop_following_btn) ;

        // The click handler is set again on each update, so it always reports the topic of the
        // latest user; if no listener is set, a click does nothing.
        if ( user.publicTopic != null ) {
            stopFollowingBtn.setVisibility(VISIBLE);
            stopFollowingBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onStopFollowing(user.publicTopic);
                }
            });
        }
        else stopFollowingBtn.setVisibility(GONE);

    }

    public interface Listener {
        void onStopFollowing(String publicTopic) ;
    }

    public UserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.user_view, this, true);
    }

    public void setListener( Listener listener){
        this.listener = listener ;
    }

}
