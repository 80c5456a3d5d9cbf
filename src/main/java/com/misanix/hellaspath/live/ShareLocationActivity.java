/*
 * Shows two cards that open the public and group broadcasting screens. Each card has an indicator
 * of whether the matching broadcasting service is active. The indicators are refreshed in
 * onResume, so coming back from either screen shows the current state. Window-insets listeners
 * keep the toolbar and the card container inside the system bars and set the color of the system
 * bar icons.
 */
package com.misanix.hellaspath.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.BaseActivity;

public class ShareLocationActivity extends BaseActivity {

    CardView locSharePublicBtn;
    CardView locShareGroupBtn;
    AppCompatImageView publicBroadcastIndicator;
    AppCompatImageView groupBroadcastIndicator;

    private static final String TAG = "ShareLocationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_location);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Non-null here because setSupportActionBar has just installed the toolbar; this shows the
        // up arrow on it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        locSharePublicBtn = findViewById(R.id.share_location_public);
        locShareGroupBtn = findViewById(R.id.share_location_group);

        publicBroadcastIndicator = findViewById(R.id.public_broadcasting_indicator) ;
        groupBroadcastIndicator = findViewById(R.id.group_broadcasting_indicator) ;

        locSharePublicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ShareLocationActivity.this, BroadcastPublicActivity.class);
                startActivity(intent);
            }
        });

        locShareGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ShareLocationActivity.this, BroadcastGroupActivity.class);
                startActivity(intent);
            }
        });

        // Pads only the top of the toolbar by the status-bar inset; for example, a top inset of 63
        // px gives paddingTop 63 and zero on the other sides. Returning CONSUMED stops the insets
        // from reaching the toolbar's children.
        ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(0, insets.top, 0, 0);

            return WindowInsetsCompat.CONSUMED;
        });

        // Uses margins rather than padding to move the whole card container off the left, bottom
        // and right system bars. The top is left alone.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cards), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Keep the cards clear of the system bars on the left, bottom and right
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);

            // Requests light status bar icons for a dark background and dark navigation bar icons
            // for a light background. This is reapplied on each insets dispatch.
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
            WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(true);

            return WindowInsetsCompat.CONSUMED;
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // INVISIBLE rather than GONE keeps the indicator's space, so the card layout does not
        // shift when broadcasting starts or stops.
        publicBroadcastIndicator.setVisibility(PublicLocationBroadcastingService.isActive() ? View.VISIBLE : View.INVISIBLE);
        groupBroadcastIndicator.setVisibility(GroupLocationBroadcastingService.isActive() ? View.VISIBLE : View.INVISIBLE);
    }
}
