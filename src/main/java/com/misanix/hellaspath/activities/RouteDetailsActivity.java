package com.misanix.hellaspath.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.misanix.hellaspath.routes.RouteDetailsFragment;

/**
 * Shows the route whose id comes in EXTRA_ROUTE_ID, in the route details fragment. The fragment
 * brings its own toolbar and bottom bar.
 */
public class RouteDetailsActivity extends BaseActivity {

    public final static String EXTRA_ROUTE_ID = "route_id" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // On recreation the fragment manager restores the fragment.
        if ( savedInstanceState == null ) {
            long routeId = getIntent().getLongExtra(EXTRA_ROUTE_ID, -1) ;
            fm.beginTransaction()
                    .add(android.R.id.content, RouteDetailsFragment.newInstance(routeId))
                    .addToBackStack(RouteDetailsFragment.TAG)
                    .commit();
        }

        // The fragment's back arrow pops it off the back stack; with nothing left, the activity
        // closes.
        fm.addOnBackStackChangedListener(() -> {
            if ( fm.getBackStackEntryCount() == 0 )
                finish();
        });
    }
}
