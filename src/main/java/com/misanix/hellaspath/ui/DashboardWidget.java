/*
 * Shows a configurable set of dashboard panels as swipeable pages in a ViewPager2, with one dot
 * per page underneath. The constructor reads the panel modes for this view's resource id, creates
 * one item view per mode in widgets, and groups the visible modes into pages of a preferred size.
 * PanelPager moves those same item views into whichever page holder is bound, while the update
 * methods write new values into them through setPanelValue. Modes whose context is 2 or 3 are left
 * out unless recording or track following is shown, and reconfigure repeats the whole build in
 * order.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.location.FollowTrackService;
import com.misanix.hellaspath.location.RecordingService;
import com.misanix.hellaspath.utils.DEMInterpolator;
import com.misanix.hellaspath.model.TrackFollower;
import com.misanix.hellaspath.model.TrackLogFilter;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.osmdroid.util.GeoPoint;
import org.shredzone.commons.suncalc.SunTimes;

public class DashboardWidget extends LinearLayout {


    /**
     * Read from index 0 of the DashboardView styleable in the constructor, defaulting to 0 when
     * the attribute is absent.
     */
    private int defaultMode;

    /**
     * Prefix only: updatePages appends this view's resource entry name, so each dashboard instance
     * keeps its own items-per-page value; with entry name d the key becomes this prefix followed
     * by d.
     */
    private static final String KEY_ITEMS_PER_PAGE = "pref.map.panels.items_per_page.";

    private static final String KEY_ELEMENTS_PER_PAGE = "pref.map.panels.elements_per_page";

    /**
     * Null when no mode is visible; configurePager then hides the whole widget and updateDots
     * hides the dots.
     */
    private Page[] pages;
    private PanelPager panelPagerAdapter;
    protected SharedPreferences prefs;

    /**
     * All configured modes in order, hidden ones included, so the update methods also write values
     * into panels that are not currently on any page.
     */
    private Integer[] modes;

    private LinearLayout dots;
    /**
     * One inflated item view per mode, keyed by mode; the same instance is reparented into
     * whichever page holder shows it, so a mode appears in at most one place at a time.
     */
    private HashMap<Integer, View> widgets = new HashMap<>();
    private ViewPager2 viewPager;

    private boolean showRecordingModes = false;
    private boolean showFollowTrackModes = false;

    public DashboardWidget(Context context) {
        this(context, null);
    }

    public DashboardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs,
                R.styleable.DashboardView,
                0, 0);

        // Index 0 is the position of the first attribute in the DashboardView styleable array, not
        // an attribute id.
        defaultMode = a.getInt(0, 0);

        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below can reach dots and view_pager.
        inflater.inflate(R.layout.dashboard_panel, this, true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        dots = findViewById(R.id.dots);

        viewPager = findViewById(R.id.view_pager);

        // Recording panels start hidden while a recording is paused, not only when none is
        // running.
        showRecordingModes = RecordingService.isRecordingActive() && !RecordingService.isRecordingPaused();
        showFollowTrackModes = FollowTrackService.isTrackingActive();

        // updateModes must run before updatePages, which reads modes and the widgets built from
        // it; configurePager at the end then needs the pages built here.
        updateModes();
        updatePages();

        CompositePageTransformer transformer = new CompositePageTransformer();
        viewPager.setPageTransformer(transformer);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateDots();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Captured now because the posted runnable runs later, by which time the scroll
                // state may have changed again.
                final boolean resizeAllowed = (state == ViewPager2.SCROLL_STATE_IDLE);

                // The resize is deferred to a later pass on the main thread and applied only once
                // scrolling has become idle, so the pager is not resized mid-drag or while a page
                // settles.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (resizeAllowed && viewPager != null)
                            resizeViewPagerToWrapContent(viewPager, null);
                    }
                });

            }
        });

        configurePager();
    }

    /**
     * Depends on ViewPager2's first child being its internal RecyclerView; returns null when the
     * holder for the current position has not been created or laid out yet.
     */
    public static View getCurrentPageView(ViewPager2 viewPager) {
        int currentPosition = viewPager.getCurrentItem();

        RecyclerView rv = (RecyclerView) viewPager.getChildAt(0);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(currentPosition);

        if (vh == null) return null;

        return vh.itemView;
    }

    // we need this as the viewpager2 has a fixed size
    public static void resizeViewPagerToWrapContent(ViewPager2 viewPager, View child) {

        // With no child given, the current page is measured; if that page is not bound yet nothing
        // changes, and a later bind or idle scroll triggers the resize again.
        if ( child == null ) {
            child = getCurrentPageView(viewPager);
            if (child == null) return;
        }

        // UNSPECIFIED specs let the page report its natural size with no bounds; for example a
        // 300x120 pager whose page measures 300x80 gets layout params of 300x80.
        int wMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        child.measure(wMeasureSpec, hMeasureSpec);

        int currentHeight = viewPager.getHeight();
        int currentWidth = viewPager.getWidth();
        int newHeight = child.getMeasuredHeight();
        int newWidth = child.getMeasuredWidth();

        // Layout params are replaced only on a real change, so repeated calls from setPanelValue
        // do not request a new layout each time.
        if ( currentHeight != newHeight || currentWidth != newWidth ) {
            // LayoutParams resolves to LinearLayout.LayoutParams, a nested type inherited by this
            // class, so the cast needs the pager's parent to supply that type.
            LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
            params.width = newWidth;
            params.height = newHeight;
            viewPager.setLayoutParams(params);
        }
    }

    /**
     * reconfigure recreates every panel view, so shown values revert to placeholders until the
     * next update call; showFollowTrackModes behaves the same way.
     */
    public void showRecordingModes(boolean flag) {
        showRecordingModes = flag;
        reconfigure();
    }

    public void showFollowTrackModes(boolean flag) {
        showFollowTrackModes = flag;
        reconfigure();
    }

    /**
     * A new adapter is built on every call, so pages rebuilt by updatePages are never read through
     * positions from an older adapter.
     */
    void configurePager() {

        if ( pages == null ) {
            setVisibility(View.GONE);
            return;
        } else
            setVisibility(View.VISIBLE);

        panelPagerAdapter =
                new PanelPager(getContext());

        panelPagerAdapter.setViewHolderBindListener(new ViewHolderBindListener() {
            @Override
            public void onViewHolderBound(PanelPager.PageViewHolder holder, int pos) {
                // Only the current page drives the pager size; other positions can be bound
                // offscreen and must not shrink or grow the visible pager.
                if ( pos == viewPager.getCurrentItem() )
                    resizeViewPagerToWrapContent(viewPager, holder.container);
            }
        });

        viewPager.setAdapter(panelPagerAdapter);

        // show dots

        viewPager.post(new Runnable(){
            // required for updateDots to work (if missed on size is zero!!)
            @Override public void run() {
                updateDots() ;}
        });
    }

    /**
     * Rebuilds all dots on every page change: one 3dp dot with 3dp side margins per page, black
     * for the current page and light grey otherwise; with 3 pages on page 1 the dots are grey,
     * black, grey.
     */
    private void updateDots() {
        if ( pages == null ) {
            dots.setVisibility(View.GONE) ;
            return;
        }

        // A single page gets no dots, and the early return leaves any old dots in place but
        // hidden.
        boolean showDots = pages.length > 1;

        dots.setVisibility(showDots ? VISIBLE : GONE);

        if( !showDots ) return;

        int count = pages.length;

        dots.removeAllViews();

        // add the appropriate amount of dots to the dots linear layout
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(getContext());

            int size = (int)Units.dpToPixels(getContext(), 3.0f);

            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
            params.setMargins(size, 0, size, 0);

            image.setLayoutParams(params);

            int res = i == viewPager.getCurrentItem() ? R.color.black : R.color.light_grey ;

            Drawable dr = ContextCompat.getDrawable(getContext(), R.drawable.ic_circle);
            DrawableCompat.setTint(dr,
                    ResourcesCompat.getColor(getResources(), res, null)
            );

            image.setImageDrawable(dr);

            dots.addView(image);
        }
    }

    /**
     * Must apply the same filter as the loop in updatePages; if they differ, the page count no
     * longer matches the modes placed and pages[page] can run past the array or leave empty pages.
     */
    private int countValidModes() {
        if ( modes == null ) return 0;
        int cnt = 0 ;

        for (int i = 0; i < modes.length; i++) {
            int mode = modes[i];
            int ctx = Dashboard.getModeContext(mode);

            if ( ( ctx == 2 && !showRecordingModes ) || ( ctx == 3 && !showFollowTrackModes )) continue;

            cnt ++ ;
        }

        return cnt ;
    }


    /**
     * Adapter over the outer pages array, so its count and content follow whatever updatePages
     * last built.
     */
    public class PanelPager extends RecyclerView.Adapter<PanelPager.PageViewHolder> {

        public Page getPage(int i) {return pages[i];}

        public PanelPager(Context context) {
            this.context = context;
        }

        @Override
        public PanelPager.PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            View view = inflater.inflate(R.layout.dashboard_panel_page, parent, false);

            return new PageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PageViewHolder holder, int position) {

            // Reads the outer pages field at bind time, which matches this adapter because
            // configurePager creates a new adapter after each updatePages.
            Page page = pages[position];

            // A recycled holder may still show the panels of the page it was last bound to.
            holder.container.removeAllViews();

            int cnt = 0 ;

            for (int mode: page.modes ){

                // Each mode in a page comes from modes, for which updateModes stored a view, so
                // this lookup is expected to be non-null while updatePages has run after the
                // latest updateModes.
                View w = widgets.get(mode);
                // Removing the view from its current parent before adding it lets it move between
                // holders without adding a child that already has a parent.
                ViewGroup parent = (ViewGroup) w.getParent();
                if ( parent != null )
                    parent.removeView(w);

                ((ImageView) w.findViewById(R.id.icon)).setImageDrawable(Dashboard.getDrawable(context, mode)) ;
                ((TextView) w.findViewById(R.id.value)).setText("---") ;

                // Setting the icon and the "---" placeholder on each bind means a rebound page
                // shows no value until the next update; the divider shows after every panel except
                // the last, so for 3 panels cnt 0 and 1 show it and cnt 2 hides it.
                View divider = w.findViewById(R.id.divider);
                if ( cnt < page.modes.size() - 1 )
                    divider.setVisibility(View.VISIBLE);
                else
                    divider.setVisibility(View.GONE);

                holder.container.addView(w);
                cnt ++ ;
            }

            // Called after the container is filled, so a resize from the listener measures the new
            // panels.
            if ( bindListener != null )
                bindListener.onViewHolderBound(holder, position);
        }

        @Override
        public int getItemCount() {
            return pages == null ? 0 : pages.length;
        }

        public void setViewHolderBindListener(ViewHolderBindListener listener) {
            bindListener = listener;
        }

        private ViewHolderBindListener bindListener;
        private Context context;

        public class PageViewHolder extends RecyclerView.ViewHolder {

            public PageViewHolder(View v) {
                super(v);
                container = v.findViewById(R.id.container);
            }

            /**
             * The page layout's container that receives the panel views; it is emptied at each
             * bind before panels are added.
             */
            public final ViewGroup container;
        }


    }

    /**
     * Callback used by configurePager to resize the pager once the current page's panels are in
     * place.
     */
    abstract static public class ViewHolderBindListener {
        public abstract void onViewHolderBound(PanelPager.PageViewHolder holder, int position);
    }

    private class Page {
        /**
         * Modes for one page, in the order they appear in modes.
         */
        public List<Integer> modes = new ArrayList<>();
    }

    /**
     * Ceiling division splits the visible modes into pages: 5 visible modes with 2 per page give
     * (5+1)/2 = 3 pages, positions 0 and 1 on page 0, 2 and 3 on page 1, and 4 on page 2; the
     * default of 1 puts each panel on its own page.
     */
    public void updatePages() {

        pages = null ;

        int validModes = countValidModes();

        // Requires this view to have an id defined as a resource; otherwise getResourceEntryName
        // throws Resources.NotFoundException.
        String d = getResources().getResourceEntryName(getId());

        int itemsPerPage = prefs.getInt(KEY_ITEMS_PER_PAGE + d, 1);

        int npages = (validModes + itemsPerPage - 1) /itemsPerPage ;

        // No visible modes leaves pages null, which hides the widget in configurePager.
        if (npages == 0 ) return ;

        pages = new Page[npages] ;

        for (int i = 0 ; i<npages ; i++ )
            pages[i] = new Page();

        int pos = 0 ;

        // modes is non-null here, since a positive valid-mode count needs a non-null modes array.
        for (int i = 0; i < modes.length; i++) {
            int mode = modes[i];
            int ctx = Dashboard.getModeContext(mode);
            if ( ( ctx == 2 && !showRecordingModes ) || ( ctx == 3 && !showFollowTrackModes )) continue;

            int page = pos/itemsPerPage ;

            pages[page].modes.add(mode);
            pos ++ ;
        }


    }

    /**
     * (Re)create the view entries
     */
    public void updateModes() {
        // widgets is cleared even when no modes are configured, so views of an earlier
        // configuration are dropped.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.modes = Dashboard.getPanelModes(getResources().getResourceEntryName(getId())) ;
        widgets.clear();

        if (modes == null ) return ;

        for (int mode: modes ){
            // Inflated without a parent; the view gets layout params only when a page holder adds
            // it.
            View w = inflater.inflate(R.layout.panel_display_item, null);
            widgets.put(mode, w);
        }
    }



    /**
     * Order matters: modes, then pages from those modes, then dots and a fresh adapter over the
     * new pages; configurePager also posts a second updateDots after layout.
     */
    public void reconfigure() {
        updateModes();
        updatePages();
        updateDots();
        configurePager();
        viewPager.invalidate();
    }

    /**
     * A mode with no view is ignored, but the pager is still resized, and every call resizes
     * again, so an update loop over several modes measures the current page several times.
     */
    public void setPanelValue(int mode, CharSequence value){
        View w = widgets.get(mode);
        if (w != null ){
            TextView valueText =  w.findViewById(R.id.value);
            // coordinate panels span two lines
            if ( mode == 18 || mode == 19 )
                valueText.setMaxLines(2) ;
            else
                valueText.setMaxLines(1) ;

            valueText.setText(value);
        }

        resizeViewPagerToWrapContent(viewPager, null);
    }

    /**
     * Only modes 8 and 9 react to track following; any other configured mode is left unchanged.
     */
    public void updateFollowTrack(TrackFollower.Measurements measurements){

        if ( modes == null ) return ;

        for (int mode : modes) {

            switch (mode){
                case 8: // distance to target
                    setPanelValue(mode, Format.distance(getContext(), (float)measurements.distanceToTarget));
                    break;
                case 9: // time to target
                    // Estimated time is 3600 times distance plus 8 times elevation gain, divided
                    // by the saved speed: distance 6000 and gain 250 give 3600 x 8000 / 4000 =
                    // 7200 seconds with the default speed of 4000.
                    float speed = prefs.getFloat("prefs.navigation.average_speed", 4000) ;
                    double time = 3600.0 * (measurements.distanceToTarget + 8.0 * measurements.elevationGainToTarget)/speed;

                    setPanelValue(mode, Format.durationShort(getContext(), (long)time));
                    break;
            }
        }
    }

    /**
     * Each configured mode picks its field from the stats; modes not listed here are left
     * untouched.
     */
    public void update(TrackLogFilter.Stats stats) {

        if ( modes == null ) return ;

        for (int mode : modes) {

            switch (mode){
                case 2: // distance
                    setPanelValue(mode, Format.distance(getContext(), (float)stats.cumDistance)) ;
                    break;
                case 3: // elapsed time
                    setPanelValue(mode, Format.durationShort(getContext(), (long)stats.cumTime)) ;
                    break;
                case 0: // max elevation
                    setPanelValue(mode, Format.altitude(getContext(), (float)stats.maxAltitude)) ;
                    break;
                case 1: // min elevation
                    setPanelValue(mode, Format.altitude(getContext(), (float)stats.minAltitude)) ;
                    break;
                case 6: // elevation gain
                    setPanelValue(mode, Format.altitude(getContext(), (float)stats.elevationGain)) ;
                    break;
                case 7: // elevation loss
                    setPanelValue(mode, Format.altitude(getContext(), (float)stats.elevationLoss)) ;
                    break;
                case 4: // speed
                    // stats.speed is divided by 3.6, the km/h to m/s factor, before formatting, so
                    // 18.0 becomes 5.0.
                    setPanelValue(mode,  Format.speed(getContext(), (float)(stats.speed / 3.6))) ;
                    break;
                case 5: // bearing
                    setPanelValue(mode,  Format.bearing(getContext(), (float)stats.bearing)) ;
                    break;
            }
        }
    }

    /**
     * Fields the Location lacks are shown as "--" rather than a zero value.
     */
    public void updateLocation(Location location) {

        if ( modes == null ) return ;

        for (int mode : modes) {

            switch (mode){
                case 15: // accuracy
                    setPanelValue(mode, Format.distance(getContext(), location.getAccuracy())) ;
                    break ;
                case 10: { // altitude
                    CharSequence content = "--" ;
                    if ( location.hasAltitude() ) content = Format.altitude(getContext(), (float) location.getAltitude());
                    setPanelValue(mode, content);
                    break;
                }
                case 12: { // speed
                    CharSequence content = "--" ;
                    if ( location.hasSpeed() ) content =  Format.speed(getContext(), location.getSpeed());
                    setPanelValue(mode, content) ;
                    break;
                }
                case 13: { // bearing
                    CharSequence content = "--" ;
                    if ( location.hasBearing() ) content = Format.bearing(getContext(), location.getBearing());
                    setPanelValue(mode, content) ;
                    break;
                }
                case 18: { // coordinates
                    CharSequence content = CoordDisplay.getCoords(getContext(), location.getLatitude(), location.getLongitude(), "\n");
                    setPanelValue(mode, content) ;
                    break;
                }
                case 20: { // time to sunrise
                    CharSequence content = "--" ;

                    // Seconds to the event are the millisecond difference from now truncated by
                    // TimeUnit, so 5,400,500 ms gives 5400; a null rise time from the SunTimes
                    // computation keeps "--".
                    Calendar cal = Calendar.getInstance();
                    Date today = cal.getTime();

                    SunTimes sunTime = SunTimes.compute().at(location.getLatitude(), location.getLongitude()).execute();
                    Date alt = sunTime.getRise();
                    if ( alt != null ) {
                        long secs = TimeUnit.SECONDS.convert(alt.getTime() - today.getTime(), TimeUnit.MILLISECONDS);
                        content = Format.durationShort(getContext(), secs);
                    }

                    setPanelValue(mode, content);
                }
                    break;
                case 21: { // time to sunset
                    CharSequence content = "--" ;

                    Calendar cal = Calendar.getInstance();
                    Date today = cal.getTime();

                    // Computed for the current moment at this location; the same truncating
                    // conversion to seconds is used as for sunrise.
                    SunTimes sunTime = SunTimes.compute().at(location.getLatitude(), location.getLongitude()).execute();
                    Date alt = sunTime.getSet() ;
                    if ( alt != null ) {
                        long secs = TimeUnit.SECONDS.convert(alt.getTime() - today.getTime(), TimeUnit.MILLISECONDS);
                        content = Format.durationShort(getContext(), secs);
                    }

                    setPanelValue(mode, content);
                    break;
                }
                case 11: { // current date/time
                    // Uses the device clock, not the time carried by the Location.
                    long ts = System.currentTimeMillis();
                    CharSequence content = Format.date(getContext(), ts);
                    setPanelValue(mode, content);
                    break;
                }
            }
        }

    }

    /**
     * Only modes 17 and 19 follow the map center; elevation comes from DEMInterpolator and may be
     * null, which is shown as "--".
     */
    public void updateMapCenter(GeoPoint center) {

        if ( modes == null ) return ;

        DEMInterpolator interp = DEMInterpolator.getInstance(Application.getContext()) ;

        for (int mode : modes) {

            switch (mode){
                case 17: { // map center elevation
                    Double elevation = interp.getElevation(center.getLatitude(), center.getLongitude(), true) ;
                    // Negative elevations are clamped to 0, so -12.3 is shown as 0.
                    if ( elevation != null )
                        elevation = Math.max(elevation, 0.0);
                    CharSequence content = elevation != null ? Format.altitude(getContext(), elevation.floatValue()) : "--" ;
                    setPanelValue(mode, content) ;
                    break;
                }
                case 19: { // map center coordinates
                    CharSequence content = CoordDisplay.getCoords(getContext(), center.getLatitude(), center.getLongitude(), "\n");
                    setPanelValue(mode, content) ;
                    break;
                }
            }
        }

    }

    /**
     * Returns the internal array itself, so changes made by a caller alter the modes this widget
     * iterates.
     */
    public Integer[] getPanelDisplay(){
        return modes ;
    }


    public void setPanelDisplay(int id ) {

    }

}
