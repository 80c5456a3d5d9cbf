/*
 * A LinearLayout that inflates its own layout and shows one user from a UserLocationMsg: a letter
 * icon, the name, a UserInfoView filled from the same message, and a stop-following button. The
 * button appears only when the message has a topic, and clicking it passes that topic to the
 * Listener given through setListener, if one is set. Window insets give the view a bottom padding
 * equal to the system bars and a white background.
 */
package com.misanix.hellaspath.live;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.features.UserInfoView;
import com.misanix.hellaspath.model.UserLocationMsg;
import com.misanix.hellaspath.ui.LetterDrawable;

public class UserView extends LinearLayout {

    public interface Listener {
        void onStopFollowing(String topic);
    }

    private Listener listener = null;

    public UserView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.user_view, this, true);

        // Only the bottom edge is padded: a 48 px bottom bar gives padding (0, 0, 0, 48).
        // Returning CONSUMED keeps the insets from reaching child views.
        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            setPadding(0, 0, 0, systemBarsInsets.bottom);

            setBackgroundColor(Color.WHITE);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Child views are looked up on every call and work because the constructor has already
     * inflated them. user.name must be non-null, since hashCode is called on it, and equal names
     * always give the drawable the same hash.
     */
    public void update(UserLocationMsg user) {
        AppCompatImageView icon = findViewById(R.id.user_icon);

        LetterDrawable drawable = new LetterDrawable();

        drawable.setLetter(user.name);
        drawable.setHash(user.name.hashCode());
        // The icon is round exactly when there is no topic, the same case in which the button
        // below is hidden.
        drawable.setCircle(user.topic == null);
        drawable.setScale(0.8f);
        icon.setImageDrawable(drawable);

        TextView name = findViewById(R.id.user_name);
        name.setText(user.name);

        UserInfoView userInfoView = findViewById(R.id.user_info);
        userInfoView.fill(user);

        MaterialButton stopFollowingButton = findViewById(R.id.stop_following_btn);

        if (user.topic != null) {
            stopFollowingButton.setVisibility(VISIBLE);
            // Each update replaces the click handler with one bound to this message's topic. The
            // listener field is read at click time, so a listener set after update is still
            // called.
            stopFollowingButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onStopFollowing(user.topic);
                }
            });
        } else stopFollowingButton.setVisibility(GONE);
    }
}
