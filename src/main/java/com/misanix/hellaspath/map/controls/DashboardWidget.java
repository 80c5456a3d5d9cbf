/*
 * Shows several dashboard readings at once, split across swipeable pages of a ViewPager2 with a
 * row of page dots underneath. The configured list of modes is read from preferences keyed by this
 * view's id. updateModes inflates one reusable item view per mode, and updatePages drops modes
 * whose recording or follow-track context is hidden and slices the rest into pages. configurePager
 * then installs a fresh adapter that moves those item views into each bound page. The update
 * methods walk every configured mode, write formatted values into the matching item view and refit
 * the pager to the visible page; reconfigure repeats the whole build after a visibility flag
 * changes.
 */
package com.misanix.hellaspath.map.controls;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.location.FollowTrackService;
import com.misanix.hellaspath.location.RecordingService;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.recording.TrackLogFilter;
import com.misanix.hellaspath.utils.CoordDisplay;
import com.misanix.hellaspath.utils.DEMInterpolator;
import com.misanix.hellaspath.utils.Format;
import com.misanix.hellaspath.utils.Navigator;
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

    private PanelPager panelPagerAdapter;
    /**
     * Modes in their configured order, or null when none are configured; every update loop and
     * page build starts from this array.
     */
    private Integer[] modes;
    /**
     * Null when no mode is currently visible, which hides the whole widget; otherwise each page
     * holds at most itemsPerPage modes.
     */
    private Page[] pages;
    /**
     * One item view per mode, rebuilt in updateModes. The adapter moves the same view object
     * between page containers, so the update methods can reach a mode's view even when its page is
     * not bound.
     */
    private HashMap<Integer, View> widgets = new HashMap<>();
    private ViewPager2 viewPager;
    private LinearLayout dots;
    /**
     * Both flags start false here but are set from the running services in the constructor, before
     * the first page build.
     */
    private boolean showRecordingModes = false;
    private boolean showFollowTrackModes = false;

    protected AppPreferences prefs;
    private int defaultMode;

    public DashboardWidget(Context context) {
        this(context, null);
    }

    public DashboardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        prefs = AppPreferences.getInstance();

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DashboardView, 0, 0);

        defaultMode = a.getInt(0, 0);
        a.recycle();

        LayoutInflater layoutInflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        layoutInflater.inflate(R.layout.dashboard_panel, this, true);
        dots = findViewById(R.id.dots);
        viewPager = findViewById(R.id.view_pager);

        // Recording modes count as visible only while a recording is active and not paused.
        showRecordingModes = RecordingService.isRecordingActive() && ! RecordingService.isRecordingPaused() ;
        showFollowTrackModes = FollowTrackService.isTrackingActive() ;


        // updateModes must run first, because updatePages filters the modes array it loads and the
        // adapter bound later looks up the widgets it creates.
        updateModes();
        updatePages();

        viewPager.setPageTransformer(new CompositePageTransformer());

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateDots();

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The resize is posted to the main looper rather than done inline, so it runs
                // after the current scroll callback returns. Only the IDLE state resizes, so the
                // pager does not change size in the middle of a swipe.
                final boolean resizeAllowed = state == ViewPager2.SCROLL_STATE_IDLE;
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
     * Relies on ViewPager2 holding its RecyclerView as child 0. Returns null when the current item
     * has no view holder yet, for example before the first layout pass.
     */
    public static View getCurrentPageView(ViewPager2 viewPager) {
        RecyclerView rv = (RecyclerView) viewPager.getChildAt(0);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(viewPager.getCurrentItem());
        if (vh != null)
            return vh.itemView;
        return null;
    }

    /**
     * Makes the pager wrap its current page: the page is measured with UNSPECIFIED width and
     * height so it reports its natural size, and that size replaces the pager's layout params.
     * When no view is given, the current page's view is looked up, and nothing happens if there is
     * none. The cast needs the pager's parent to be a LinearLayout, because LayoutParams here is
     * LinearLayout.LayoutParams.
     */
    public static void resizeViewPagerToWrapContent(ViewPager2 viewPager, View currentView) {

        if (currentView == null)
            currentView = getCurrentPageView(viewPager);

        if (currentView != null) {
            final int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            currentView.measure(specWidth, specWidth);

            int viewPagerWidth = viewPager.getWidth();
            int viewPagerHeight = viewPager.getHeight();

            int childWidth = currentView.getMeasuredWidth();
            int childHeight = currentView.getMeasuredHeight();

            // The layout params are replaced only when the size really changes, because
            // setLayoutParams requests a new layout each time and would otherwise do so on every
            // value update.
            if (viewPagerWidth != childWidth || viewPagerHeight != childHeight) {
                final LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
                layoutParams.width = childWidth;
                layoutParams.height = childHeight;
                viewPager.setLayoutParams(layoutParams);
            }
        }

    }

    /**
     * Mode ids shown on one page, in configured order.
     */
    private class Page {
        public List<Integer> modes = new ArrayList<>();
    }

    /**
     * Each toggle triggers a full rebuild of modes, widgets, pages, dots and adapter.
     */
    public void showRecordingModes(boolean show) {
        showRecordingModes = show;
        reconfigure();
    }

    public void showFollowTrackModes(boolean show) {
        showFollowTrackModes = show;
        reconfigure();
    }

    /**
     * The order matters: modes and widgets come first, then the pages built from them, then the
     * adapter. The updateDots call here still reads the old current item, which is why
     * configurePager posts another updateDots.
     */
    public void reconfigure() {
        updateModes();
        updatePages();
        updateDots();
        configurePager();
        viewPager.invalidate();
    }

    /**
     * With no pages the whole widget is hidden and no new adapter is set. The old adapter stays
     * attached but reports zero items, since getItemCount reads the now-null pages.
     */
    void configurePager() {
        if (pages == null) {
            setVisibility(GONE);
            return ;
        } else setVisibility(VISIBLE);

        panelPagerAdapter = new PanelPager(getContext());
        panelPagerAdapter.setViewHolderBindListener(new ViewHolderBindListener() {
            @Override
            public void onViewHolderBound(PanelPager.PageViewHolder holder, int position) {


                // Only the page at the current position sizes the pager; any other page that gets
                // bound does not.
                if (position == viewPager.getCurrentItem()) {
                    resizeViewPagerToWrapContent(viewPager, holder.container);
                }
            }
        });
        viewPager.setAdapter(panelPagerAdapter);
        // Posted so the dots are redrawn after the new adapter has settled on its current item.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                updateDots();
            }
        });

        String key = getResources().getResourceEntryName(getId());
        prefs.mapControl.getPanelPlacement(key);
    }

    /**
     * Called at the end of every onBindViewHolder, after the page's item views have been added.
     */
    public static abstract class ViewHolderBindListener {
        public abstract void onViewHolderBound(PanelPager.PageViewHolder holder, int position);
    }

    public class PanelPager extends RecyclerView.Adapter<PanelPager.PageViewHolder> {

        private Context context;
        private ViewHolderBindListener bindListener;

        public Page getPage(int pos) {return pages[pos];}

        public class PageViewHolder extends RecyclerView.ViewHolder {

            /**
             * The ViewGroup inside dashboard_panel_page that receives the item views.
             */
            public final ViewGroup container;

            public PageViewHolder(final View view)
            {
                super(view);

                container = view.findViewById(R.id.container);

            }
        }

        public PanelPager(Context context) {
            this.context = context;
        }

        public void setViewHolderBindListener(ViewHolderBindListener listener) { bindListener = listener ;}

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            PageViewHolder holder =  new PageViewHolder(inflater.inflate(R.layout.dashboard_panel_page, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {

            // Each mode has a single widget view shared across binds; it is detached from whichever
            // container holds it first so that re-adding it on a rebind does not give it a second parent.
            // The container is cleared of any widgets from the page it showed before.
            Page page = pages[position];
            holder.container.removeAllViews();

            int i = 0;
            for( int mode: page.modes) {

                // Never null while pages and widgets come from the same updateModes and
                // updatePages pass, since every mode placed on a page had a view created for it.
                View widget = widgets.get(mode);
                if (widget.getParent() instanceof ViewGroup)
                    ((ViewGroup) widget.getParent()).removeView(widget);

                ImageView imageView = widget.findViewById(R.id.icon);
                imageView.setImageDrawable(Dashboard.getDrawable(context, mode));
                TextView value = widget.findViewById(R.id.value);
                // Each bind resets the value to a placeholder; the real reading returns with the
                // next update call.
                value.setText("---");

                View divider = widget.findViewById(R.id.divider);

                // Dividers sit between items, so only the last item on a page hides its divider:
                // with three modes, the first two show one.
                if ( i < page.modes.size() - 1)
                    divider.setVisibility(VISIBLE);
                else divider.setVisibility(GONE);


                holder.container.addView(widget);

                i++;

            }

            if (bindListener != null)
                bindListener.onViewHolderBound(holder, position);
        }

        @Override
        public int getItemCount() {
            return pages == null ? 0 : pages.length;
        }
    }

    /**
     * Redraws one dot per page, with the current page in black and the rest in light grey. With
     * zero or one page the row is only hidden; the old dots are removed the next time it is shown.
     */
    private void updateDots() {

        if (pages == null) {
            dots.setVisibility(GONE);
            return ;
        }

        int num = pages.length;
        boolean show = num > 1;

        dots.setVisibility(show ? VISIBLE : GONE);

        if ( show ) {

            dots.removeAllViews();

            for(int i=0; i<num; i++) {

                ImageView view = new ImageView(getContext());

                // Each dot is 3dp square with 3dp margins on both sides, which leaves 6dp between
                // neighbouring dots.
                int size = (int)Units.dpToPixels(getContext(), 3);
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
                params.setMargins(size, 0, size, 0);
                view.setLayoutParams(params);

                int color;
                if (i == viewPager.getCurrentItem())
                    color = R.color.black;
                else
                    color = R.color.light_grey;
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_circle);
                DrawableCompat.setTint(drawable, ResourcesCompat.getColor(getResources(), color, null));
                view.setImageDrawable(drawable);

                dots.addView(view);
            }
        }
    }

    /**
     * Counts the modes that updatePages will place on pages. This filter must stay identical to
     * the loop there, or the page count and the page index n/itemsPerPage will disagree.
     */
    private int countValidModes() {

        if ( modes == null )
            return 0;

        int count = 0;
        for( int i=0; i<modes.length; i++) {
            int context = Dashboard.getModeContext(modes[i]);
            if ( context == Dashboard.MODE_CONTEXT_RECORDING && ! showRecordingModes ) continue;
            if ( context == Dashboard.MODE_CONTEXT_FOLLOWING && ! showFollowTrackModes ) continue;

            count ++;
        }

        return count;
    }

    /**
     * Slices the visible modes into pages in order. The page count is a ceiling division: five
     * visible modes at two per page give (5 + 1) / 2 = 3 pages, holding two, two and one mode.
     * With no visible modes the count is 0 and pages stays null.
     */
    public void updatePages() {

        pages = null;

        int numValidModes = countValidModes();

        String key = getResources().getResourceEntryName(getId());
        int itemsPerPage = prefs.mapControl.getPanelItemsPerPage(key);

        int numPages = (numValidModes +  itemsPerPage - 1)/itemsPerPage;

        if ( numPages == 0 )
            return ;

        pages = new Page[numPages];
        for(int i=0; i<numPages; i++)
            pages[i] = new Page();

        int n = 0;
        for( int i=0; i<modes.length; i++) {

            int mode = modes[i];
            int context = Dashboard.getModeContext(modes[i]);
            if ( context == Dashboard.MODE_CONTEXT_RECORDING && ! showRecordingModes ) continue;
            if ( context == Dashboard.MODE_CONTEXT_FOLLOWING && ! showFollowTrackModes ) continue;

            // n counts only kept modes, so hidden modes leave no gaps: at two per page, the fourth
            // kept mode (n = 3) goes to page 1.
            int page = n/itemsPerPage;
            pages[page].modes.add(mode);
            n++;
        }
    }

    /**
     * Reloads the configured modes and inflates a fresh, unattached item view for each one.
     * Clearing the map first drops views for modes no longer configured, and a mode listed twice
     * keeps only the last view inflated for it.
     */
    public void updateModes() {

        LayoutInflater inflater = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        String key = getResources().getResourceEntryName(getId());
        modes = prefs.mapControl.getPanelModes(key);

        widgets.clear();

        if ( modes == null ) // not configured
            return ;

        for( int mode: modes) {

            View widget = inflater.inflate(R.layout.panel_display_item, null);
            widgets.put(mode, widget);
        }
    }

    public void setPanelDisplay(int mode) {
    }

    /**
     * Writes a value into one mode's view and then refits the pager, since a new value can change
     * the page's size. A mode without a view is ignored, but the refit still runs.
     */
    public void setPanelValue(int mode, CharSequence value) {

        View widget = widgets.get(mode);

        if ( widget != null ) {

            TextView valueView = widget.findViewById(R.id.value);
            // The coordinate modes get two lines because their text is joined with a newline,
            // which puts latitude and longitude on separate lines.
            boolean multiLineValue = (mode == Dashboard.MODE_GPS_COORDINATES || mode == Dashboard.MODE_GPS_COORDINATES_CENTER);
            valueView.setMaxLines(multiLineValue ? 2 : 1);

            valueView.setText(value);
        }

        resizeViewPagerToWrapContent(viewPager, null);
    }

    /**
     * Only the two destination modes react; every other configured mode is left as it was.
     */
    public void updateFollowTrack(Navigator.Measurements m) {

        if ( modes ==  null ) return ;

        for( int mode: modes) {

            switch (mode) {
                case Dashboard.MODE_DISTANCE_TO_DESTINATION:
                    setPanelValue(mode, Format.distance(getContext(), (float) m.distanceToTarget));
                    break;
                case Dashboard.MODE_TIME_TO_DESTINATION:
                    setPanelValue(mode, Format.durationShort(getContext(), (long) m.timeToTarget));
                    break;
            }
        }
    }

    /**
     * Same mapping as the single-panel view, applied to every configured mode, including modes on
     * pages that are not currently shown.
     */
    public void update(TrackLogFilter.Stats stats) {

        if ( modes ==  null ) return ;

        for( int mode: modes) {

            switch (mode) {

                case Dashboard.MODE_MAX_ALTITUDE:
                    setPanelValue(mode, Format.altitude(getContext(), (float) stats.maxAltitude));
                    break;
                case Dashboard.MODE_MIN_ALTITUDE:
                    setPanelValue(mode, Format.altitude(getContext(), (float) stats.minAltitude));
                    break;
                case Dashboard.MODE_DISTANCE:
                    setPanelValue(mode, Format.distance(getContext(), (float) stats.cumDistance));
                    break;
                case Dashboard.MODE_TIME_ELAPSED:
                    setPanelValue(mode, Format.durationShort(getContext(), (long) stats.cumTime));
                    break;
                case Dashboard.MODE_SPEED:
                    // Same km/h to m/s conversion as the single-panel view: 18 km/h becomes 5 m/s.
                    setPanelValue(mode, Format.speed(getContext(), (float) (stats.speed / 3.6)));
                    break;
                case Dashboard.MODE_BEARING:
                    setPanelValue(mode, Format.bearing(getContext(), (float) stats.bearing));
                    break;
                case Dashboard.MODE_ALTITUDE_GAIN:
                    setPanelValue(mode, Format.altitude(getContext(), (float) stats.elevationGain));
                    break;
                case Dashboard.MODE_ALTITUDE_LOSS:
                    setPanelValue(mode, Format.altitude(getContext(), (float) stats.elevationLoss));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each GPS mode reads the fix on its own; a fix missing speed, bearing or altitude shows --
     * rather than a stale value.
     */
    public void updateLocation(Location location) {

        if ( modes ==  null ) return ;

        for( int mode: modes) {

            CharSequence valueText = "--" ;
            switch (mode) {


                case Dashboard.MODE_GPS_SPEED:
                    valueText = location.hasSpeed() ? Format.speed(getContext(), location.getSpeed()) : "--";
                    setPanelValue(mode, valueText);
                    break;
                case Dashboard.MODE_GPS_BEARING:
                    valueText = location.hasBearing() ? Format.bearing(getContext(), location.getBearing()) : "--";
                    setPanelValue(mode, valueText);
                    break;
                case Dashboard.MODE_GPS_ALTITUDE:
                    valueText = location.hasAltitude() ? Format.altitude(getContext(), (float) location.getAltitude()) : "--";
                    setPanelValue(mode, valueText);
                    break;
                case Dashboard.MODE_CURRENT_TIME: {
                    long now = System.currentTimeMillis();
                    setPanelValue(mode, Format.date(getContext(), now));
                }
                break;
                case Dashboard.MODE_GPS_COORDINATES:
                    setPanelValue(mode, CoordDisplay.formatCoords(location.getLatitude(), location.getLongitude(), "\n"));
                    break;
                case Dashboard.MODE_SUNRISE: {
                    Date now = Calendar.getInstance().getTime();
                    // Shows the time left until the rise the library returns for this position.
                    // For example, a rise 90 minutes away gives 5,400,000 ms, which becomes 5400
                    // s, with TimeUnit truncating any part second. When no rise is returned, the
                    // value is left as it was.
                    SunTimes times = SunTimes.compute().at(location.getLatitude(), location.getLongitude()).execute();
                    Date t = times.getRise();
                    if ( t == null) break;
                    long delta = t.getTime() - now.getTime();
                    long seconds = TimeUnit.SECONDS.convert(delta, TimeUnit.MILLISECONDS);
                    setPanelValue(mode, Format.durationShort(getContext(), seconds));
                }
                break;
                case Dashboard.MODE_SUNSET: {
                    Date now = Calendar.getInstance().getTime();
                    SunTimes times = SunTimes.compute().at(location.getLatitude(), location.getLongitude()).execute();
                    Date t = times.getSet();
                    // Same as sunrise but for the set time; a null set time also leaves the
                    // previous text in place.
                    if ( t == null) break;
                    long delta = t.getTime() - now.getTime();
                    long seconds = TimeUnit.SECONDS.convert(delta, TimeUnit.MILLISECONDS);
                    setPanelValue(mode, Format.durationShort(getContext(), seconds));
                }
                break;
                case Dashboard.MODE_GPS_ACCURACY:
                    setPanelValue(mode, Format.distance(getContext(), location.getAccuracy()));
                    break;
                default:
                    break;
            }
        }
    }

    public void updateMapCenter(GeoPoint p) {

        if ( modes ==  null ) return ;

        // Obtained once per call, before the loop, and used only by the map-centre altitude mode.
        DEMInterpolator demInterpolator = DEMInterpolator.getInstance(Application.getContext());

        for( int mode: modes) {
            switch (mode) {
                case Dashboard.MODE_GPS_COORDINATES_CENTER:
                    setPanelValue(mode, CoordDisplay.formatCoords(p.getLatitude(), p.getLongitude(), "\n"));
                    break;
                case Dashboard.MODE_MAP_CENTER_ALTITUDE:
                    Double elevation = demInterpolator.getElevation(p.getLatitude(), p.getLongitude(), true);
                    // Elevations below zero are clamped, so -3.5 shows as 0; a null elevation
                    // shows --.
                    if (elevation != null)
                        elevation = Math.max(elevation, 0);

                    setPanelValue(mode, elevation != null ? Format.altitude(getContext(), elevation.floatValue()) : "--");
                    break;
                default: break;
            }
        }
    }

    /**
     * Returns the modes field itself, or null when no modes are configured.
     */
    public Integer[] getPanelDisplay() {return modes;}
}
