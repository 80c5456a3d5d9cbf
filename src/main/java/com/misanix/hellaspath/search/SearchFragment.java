/*
 * Implements a full-screen search panel for a map activity. Once typed text is long enough, the
 * query, the chosen SearchEngine and the SearchPreferences go to a SearchResultsViewModel, whose
 * LiveData feeds ResultsAdapter. While the box is empty, a list of earlier picks is shown instead,
 * loaded from a small SQLite table through RecentSearchResultsDatabaseHelper, where each pick from
 * live results is stored as JSON. A shared-preference listener swaps between the offline and
 * online engine, or re-runs the query when options change. Picking an item stores it if it came
 * from live results, pops this fragment off the back stack and hands the item to
 * MapActivity.showSearchResult.
 */
package com.misanix.hellaspath.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.ui.IconManager;
import com.misanix.hellaspath.ui.POIStyleMap;
import com.misanix.hellaspath.utils.Format;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

/**
 * The query field is read by both onQueryTextChanged and ResultsAdapter's highlighting. engine and
 * queryPrefs must be set up in onViewCreated before any text change reaches setQuery.
 */
public class SearchFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preference key read by setSearchEngine: "offline", also the default when unset, selects
     * AllSearchEngine, and any other value selects OnlineSearchEngine.
     */
    public static String KEY_SEARCH_CONTEXT = "pref.search.poi.where" ;

    /**
     * Argument keys are written by newInstance and read back in onViewCreated; the
     * current-location pair is optional, while the map-center pair is always written.
     */
    public static final String EXTRA_QUERY = "query" ;
    public static final String EXTRA_CURRENT_LOCATION_LAT = "cloc_lat" ;
    public static final String EXTRA_CURRENT_LOCATION_LON = "cloc_lon" ;
    public static final String EXTRA_MAP_CENTER_LAT = "cmap_lat" ;
    public static final String EXTRA_MAP_CENTER_LON = "cmap_lon" ;

    public static final String TAG = "SearchFragment" ;

    private RecyclerView rview ;
    private RecentAdapter recentAdapter ;
    private ResultsAdapter adapter;
    private ProgressBar progressBar ;
    private LinearLayout recentHeader ;
    private RelativeLayout recentFrame, resultsFrame ;
    private TextView recentMsg, resultsMsg ;

    private SearchView searchView ;
    private AppCompatImageButton settingsBtn ;

    /**
     * Shared helper instance obtained in onViewCreated and used by the clear button and by both
     * click handlers.
     */
    RecentSearchResultsDatabaseHelper recentSelections ;

    /**
     * Device location at open time, null when newInstance got no Location; used for distances in
     * the recent list and handed to queryPrefs.
     */
    private GeoPoint cloc = null ;
    /**
     * Map center at open time; unlike cloc it is always set once the view has been created.
     */
    private GeoPoint cmap = null ;
    /**
     * Replaced by setSearchEngine whenever the search-context preference changes; its type also
     * sets the minimum query length in onQueryTextChanged.
     */
    private SearchEngine engine ;

    private SearchPreferences queryPrefs = new SearchPreferences() ;

    /**
     * Static so the nested static database helper can use the same instance to turn SearchResult
     * objects into JSON rows and back.
     */
    private static Gson gson = new GsonBuilder().create();
    private AppCompatImageView recentClearBtn;
    SharedPreferences prefs ;

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment SearchFragment.
     */
    public static SearchFragment newInstance(Location cloc, GeoPoint cmap, String query) {
        Bundle args = new Bundle();
        // cloc may be null, in which case no current-location keys are written and onViewCreated
        // leaves the field null; cmap is dereferenced unconditionally and must not be null.
        if ( cloc != null ) {
            args.putDouble(EXTRA_CURRENT_LOCATION_LAT, cloc.getLatitude());
            args.putDouble(EXTRA_CURRENT_LOCATION_LON, cloc.getLongitude());
        }
        args.putDouble(EXTRA_MAP_CENTER_LAT, cmap.getLatitude());
        args.putDouble(EXTRA_MAP_CENTER_LON, cmap.getLongitude());
        // A null query leaves the key absent, so onViewCreated puts no initial text into the
        // search box.
        if ( query != null )
            args.putString(EXTRA_QUERY, query);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }



    /**
     * Records the query and asks the view model to run it with the current engine and options,
     * then shows the progress bar and empties the results list. The observer registered in
     * onViewCreated hides the bar and fills the list when results arrive.
     */
    public void setQuery(String query){
        this.query = query ;
        searchResultsModel.query(query, engine, queryPrefs);
        startTask() ;
    }


    /**
     * Re-reads search options from default shared preferences and re-runs the current query with
     * them; unlike setQuery it neither shows the progress bar nor clears the list first.
     */
    public void changeSearchOptions(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext()) ;
        queryPrefs.readPreferences(pref) ;
        searchResultsModel.query(query, engine, queryPrefs);
    }

    /**
     * Runs on each edit of the box: empty text shows the recent-selections frame, any other text
     * shows the results frame.
     */
    public void onQueryTextChanged(String query) {
        this.query = query ;
        if ( query.isEmpty() ){
            recentFrame.setVisibility(View.VISIBLE);
            resultsFrame.setVisibility(View.GONE) ;
        }
        else {
            recentFrame.setVisibility(View.GONE);
            resultsFrame.setVisibility(View.VISIBLE) ;
        }

        // The query must be longer than minLen to be searched. With AllSearchEngine, "abc" (3 > 2)
        // runs but "ab" does not; any other engine needs four characters, so "abc" waits and
        // "abcd" runs.
        int minLen = engine instanceof AllSearchEngine ? 2 : 3 ;

        if ( !query.isEmpty() && query.length() > minLen )
            setQuery(query) ;
     }

    /**
     * Hides the keyboard while the view still exists, then pops this fragment from the parent back
     * stack.
     */
    private void exit() {
        hideKeyboard(getView());
        FragmentManager fm = getParentFragmentManager();
        fm.popBackStack() ;
    }

    /**
     * added is true for picks from live results and false for picks from the recent list, so only
     * the former are written to history. Writing replaces any row with the same key, which moves
     * that item to the top. The host must be a MapActivity for the cast, and a detached fragment
     * skips the call.
     */
    public void onResultClicked(SearchResult item, boolean added) {
        if ( added ) recentSelections.storeQueryResult(item);
        exit();
        MapActivity activity = (MapActivity)getActivity() ;
        if ( activity != null )
            activity.showSearchResult(item);
    }

    /**
     * Same sequence as onResultClicked, used for ROUTES and TRACKS items; both end in
     * MapActivity.showSearchResult.
     */
    public void onRouteClicked(SearchResult item, boolean added) {
        if ( added ) recentSelections.storeQueryResult(item);
        exit();
        MapActivity activity = (MapActivity)getActivity() ;
        if ( activity != null )
            activity.showSearchResult(item);
    }

    /**
     * Opens SearchOptionsFragment as a dialog tagged "cm", with this fragment set as its target.
     */
    public void onShowSearchOptions() {
        SearchOptionsFragment frag = new SearchOptionsFragment() ;
        frag.setTargetFragment(this, 0);
        frag.show(getParentFragmentManager(), "cm") ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_results, container, false) ;

        return view ;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The listener registered here is removed in onDestroy; until then, every preference
        // change runs onSharedPreferenceChanged.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext()) ;
        prefs.registerOnSharedPreferenceChangeListener(this);

        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance or be given an equivalent Bundle.
        Bundle args = getArguments() ;

        // Presence of the latitude key alone decides whether a current location exists, since
        // newInstance writes both keys together.
        if ( args.containsKey(EXTRA_CURRENT_LOCATION_LAT) ) {
            double lat = args.getDouble(EXTRA_CURRENT_LOCATION_LAT, 0) ;
            double lon = args.getDouble(EXTRA_CURRENT_LOCATION_LON, 0) ;
            cloc = new GeoPoint(lat, lon) ;
        }

        // The 0 defaults only apply if the keys are missing, which newInstance never allows.
        double lat = args.getDouble(EXTRA_MAP_CENTER_LAT, 0) ;
        double lon = args.getDouble(EXTRA_MAP_CENTER_LON, 0) ;
        cmap = new GeoPoint(lat, lon) ;


        // The view model is scoped to this fragment, and the observer is tied to the view
        // lifecycle so deliveries stop with the view. Each delivery hides the progress bar and
        // replaces the results list.
        searchResultsModel = new ViewModelProvider(this).get(SearchResultsViewModel.class);
        searchResultsModel.getData().observe(getViewLifecycleOwner(), new Observer<List<SearchResult>>() {
            @Override
            public void onChanged(List<SearchResult> results) {
                stopTask();
                update(results);
            }
        });

        resultsMsg = view.findViewById(R.id.results_msg) ;

        progressBar = view.findViewById(R.id.progress);
        rview = view.findViewById(R.id.results);

        resultsFrame = view.findViewById(R.id.results_frame) ;

        // use a linear layout manager for the recycler view
        rview.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rview.setLayoutManager(linearLayoutManager);


        // attach a separator line to recycler view items

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(),
                 linearLayoutManager.getOrientation());

        rview.addItemDecoration(dividerItemDecoration);

        adapter = new ResultsAdapter(getContext());
        rview.setAdapter(adapter);
        rview.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rview.setLayoutManager(layoutManager);

        searchView = view.findViewById(R.id.search) ;
        searchView.setQueryHint(getResources().getString(R.string.search));

        // Opens the field expanded and keeps it from collapsing back to an icon by default.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

// Set On Text Query Listener
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                            // Returning false on submit leaves the default SearchView handling;
                            // searching here is driven only by text changes.
                            return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every edit goes through onQueryTextChanged, including the one caused by setting
                // the initial text at the end of onViewCreated.
                onQueryTextChanged(newText);

                return false;
            }

        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View view, boolean queryTextFocused) {
                if (queryTextFocused) {
                    // The soft keyboard is requested after 200 ms. By then the fragment may be
                    // detached, so the activity is checked first. view.findFocus() targets
                    // whichever child of the SearchView holds focus.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = getActivity() ;
                            if ( activity == null ) return ;
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(view.findFocus(), 0);
                        }
                    }, 200);
                }
            }

        });

        settingsBtn = view.findViewById(R.id.action_settings) ;
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onShowSearchOptions() ;
            }
        }) ;

        resultsFrame = view.findViewById(R.id.results_frame) ;

        // Returns the same helper every other caller gets; see getInstance.
        recentSelections = RecentSearchResultsDatabaseHelper.getInstance(getContext()) ;

        recentFrame = view.findViewById(R.id.recent_frame) ;

        RecyclerView recent = view.findViewById(R.id.recent) ;
        recentMsg = view.findViewById(R.id.recent_msg) ;

        recentAdapter = new RecentAdapter(getContext()) ;

        recent.setHasFixedSize(true);
        LinearLayoutManager recentLayoutManager = new LinearLayoutManager(getContext());
        recent.setLayoutManager(recentLayoutManager);
        recent.addItemDecoration(
                new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL));

        recent.setAdapter(recentAdapter);

        recentHeader = view.findViewById(R.id.recent_header) ;
        // History is loaded once per view creation, newest first, with distances recomputed from
        // cloc. An empty history shows only the message; otherwise the header and the list are
        // shown.
        List<SearchResult> results = recentSelections.getRecentResults(cloc);
        if ( results.isEmpty() ){
            recentHeader.setVisibility(View.GONE) ;
            recent.setVisibility(View.GONE) ;
            recentMsg.setVisibility(View.VISIBLE) ;
        } else {
            recentHeader.setVisibility(View.VISIBLE) ;
            recent.setVisibility(View.VISIBLE) ;
            recentMsg.setVisibility(View.GONE) ;
            recentAdapter.populate(results) ;
        }

        // Kept in a field so the clear button's listener can hide the list.
        recentSelectionsList = recent ;

        recentClearBtn = view.findViewById(R.id.recent_clear_btn) ;
        recentClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes every stored row, then switches to the empty-history state without
                // reloading; the adapter keeps its old items but the list is hidden.
                recentSelections.clearQueryResults();
                recentSelectionsList.setVisibility(View.GONE);
                recentMsg.setVisibility(View.VISIBLE);
                recentHeader.setVisibility(View.GONE) ;
            }
        }) ;

        AppCompatImageButton backBtn = view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit() ;
            }
        }) ;

        // Must run after adapter and resultsMsg exist, because it clears the results list, and
        // after prefs is set, because it reads the engine choice.
        setSearchEngine() ;

        // Options and locations are loaded before the initial text below, because that text may
        // reach setQuery synchronously through the text listener.
        queryPrefs.readPreferences(prefs) ;
        queryPrefs.setLocations(cloc, cmap);

        String initialQuery = args.getString(EXTRA_QUERY) ;
        // submit is false, yet the text change still fires onQueryTextChange, which runs the
        // search if the text is long enough.
        if ( initialQuery != null )
            searchView.setQuery(initialQuery, false);

    }

    /**
     * Empties the results list, then builds a new engine from the search-context preference. It
     * does not re-run the current query, so results return only on the next text or option change.
     */
    void setSearchEngine(){
        clear();
        String where = prefs.getString(KEY_SEARCH_CONTEXT, "offline");
        if ( where.equals("offline") )
            engine = new AllSearchEngine(getContext()) ;
        else
            engine = new OnlineSearchEngine(getContext()) ;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change of the search-context key swaps the engine; any other key counts as a
        // search-option change and re-runs the query.
        if ( key.equals(KEY_SEARCH_CONTEXT) ) {
            setSearchEngine() ;
        } else {
        changeSearchOptions() ;
    }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * recentSelectionsList lets the clear button hide the history list. query is rewritten on each
     * edit and read by ResultsAdapter to bold the matched part of titles.
     */
    RecyclerView recentSelectionsList ;
    private SearchResultsViewModel searchResultsModel ;
    String query ;


    /**
     * Stores picked search results as JSON, keyed by item id and type, with a millisecond
     * timestamp that orders them newest first.
     */
    public static class RecentSearchResultsDatabaseHelper extends SQLiteOpenHelper {

        /**
         * The first caller's context decides the application context used for the database;
         * contexts passed on later calls are ignored.
         */
        private static RecentSearchResultsDatabaseHelper instance ;

        public static RecentSearchResultsDatabaseHelper getInstance(Context context){
            if ( instance == null ) instance = new RecentSearchResultsDatabaseHelper(context) ;
            return instance ;
        }

        public static final int DATABASE_VERSION = 1 ;
        /**
         * The file name is this prefix plus Application.getLanguage() plus ".db", so each language
         * value gets a separate history file.
         */
        public static final String DATABASE_NAME = "queries_" ;

        /**
         * The UNIQUE key column lets storeQueryResult replace an earlier row for the same item
         * instead of adding a duplicate.
         */
        private static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + "results" + " (" +
                        "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`key`" +  " TEXT UNIQUE NOT NULL, " +
                        "content"  + " TEXT NOT NULL, " + "time" + " INTEGER)" ;

        private static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS results" ;

        /**
         * Uses the application context so the helper can outlive the fragment's activity.
         */
        RecentSearchResultsDatabaseHelper(Context context) {
            super(context.getApplicationContext(), DATABASE_NAME + Application.getLanguage() + ".db", null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        /**
         * Any version change drops the table and recreates it empty, discarding history;
         * onDowngrade takes the same path.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        /**
         * Serialises the whole item with Gson. The key joins item.id, an underscore and item.type;
         * for example, id "17" and type 3 give "17_3". CONFLICT_REPLACE deletes the old row with
         * that key and inserts a fresh one with new time and content, so a repeated pick moves to
         * the top.
         */
        public void storeQueryResult(SearchResult item) {
            SQLiteDatabase db = getWritableDatabase() ;

            ContentValues values = new ContentValues();
            String json = gson.toJson(item) ;
            String key = item.id + "_" + Long.toString(item.type) ;

            values.put("content", json);
            values.put("key", key);
            values.put("time", System.currentTimeMillis());

           // Insert the new row, replacing any row with the same key
            db.insertWithOnConflict("results",  null,
                    values, SQLiteDatabase.CONFLICT_REPLACE) ;

            // The database is closed after each write and reopened by the next get call.
            db.close();

        }

        /**
         * Reads every stored row in descending time order and deserialises each into a
         * SearchResult. When both cloc and the item's coords exist, dist is overwritten with
         * GeoPoint.distanceToAsDouble from cloc; otherwise dist keeps whatever value was stored in
         * the JSON.
         */
        public List<SearchResult> getRecentResults(GeoPoint cloc){
            List<SearchResult> results = new ArrayList<>() ;
            SQLiteDatabase db = getReadableDatabase() ;
            Cursor c = db.rawQuery("SELECT content FROM results ORDER BY time DESC", null);

            // moveToFirst returns false on an empty table, so an empty list is returned.
            if (c.moveToFirst()) {
                do {
                    String data = c.getString(0);
                    SearchResult poi = gson.fromJson(data, SearchResult.class) ;
                    if ( cloc != null && poi.coords != null )
                        poi.dist = cloc.distanceToAsDouble(poi.coords);
                    results.add(poi) ;

                } while(c.moveToNext());
            }

            c.close();

            db.close();

            return results ;
        }

        /**
         * Removes all rows while keeping the table itself.
         */
        public void clearQueryResults() {
            SQLiteDatabase db = getReadableDatabase() ;
            db.delete("results", null, null) ;

        }
    }

    /**
     * Displays history items. Clicks pass added=false, so picking again from history does not
     * rewrite the stored row or its time.
     */
    public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ViewHolder> {
        private List<SearchResult> data = new ArrayList<>();

        RecentAdapter(Context context) {}

        public void clear() { data.clear() ; notifyDataSetChanged(); }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_search_item, parent, false);
            final ViewHolder holder = new ViewHolder(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    int index = holder.getBindingAdapterPosition() ;

                    SearchResult item = data.get(index) ;

                    // PLACES, PEAKS, WPTS, USER_POIS and MAP_POIS go to onResultClicked, ROUTES
                    // and TRACKS go to onRouteClicked, and any other type does nothing.
                    if ( item.type == SearchResult.PLACES || item.type == SearchResult.PEAKS ||
                            item.type == SearchResult.WPTS || item.type == SearchResult.USER_POIS ||
                            item.type == SearchResult.MAP_POIS ){
                            onResultClicked(item, false) ;
                    } else if ( item.type == SearchResult.ROUTES || item.type == SearchResult.TRACKS ){
                        onRouteClicked(item, false) ;
                    }

                }
            });


            return holder;
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, int index) {

            SearchResult item = data.get(index) ;

            // A null or empty title falls back to the subtitle text.
            if ( !TextUtils.isEmpty(item.title)) {
                holder.title.setText(item.title);
            } else
                holder.title.setText(item.subTitle);

            if ( item.subTitle != null ) {
                holder.subTitle.setVisibility(View.VISIBLE);
                // Subtitles may carry HTML markup, which Html.fromHtml renders as styled text.
                holder.subTitle.setText(Html.fromHtml(item.subTitle));
            } else holder.subTitle.setVisibility(View.GONE);

            // Distance appears only when a current location exists, so a dist left in stored JSON
            // stays hidden when the fragment was opened without a location.
            if ( cloc != null && item.dist != null ) {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(Format.distance(getContext(), item.dist.floatValue()));
            } else
                holder.distance.setVisibility(View.GONE);

            switch ( item.type ){
                case SearchResult.PLACES:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_city, null));
                    break;
                case SearchResult.ROUTES:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_route, null));
                    break ;
                case SearchResult.TRACKS:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_track, null));
                    break ;
                case SearchResult.WPTS:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_waypoint, null));
                    break;
                case SearchResult.USER_POIS:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.marker_blue, null));
                    break ;
                // Map POIs take their icon and tint from the style matching item.tag. Without a
                // match they get a generic map icon tinted opaque black (0xff000000 in ARGB).
                case SearchResult.MAP_POIS : {
                    POIStyleMap styles = POIStyleMap.getInstance(getContext()) ;
                    POIStyleMap.Style style = styles.getIconFromTag(item.tag);

                    int resId ;
                    int color ;
                    if ( style != null ) {
                        IconManager idx = IconManager.getInstance(getContext());
                        resId = idx.getResourceId(style.icon.id).id;
                        color = style.icon.colorFront.clr;
                    }  else {
                        resId = R.drawable.ic_map_24px ;
                        color = 0xff000000 ;
                    }

                    holder.icon.setImageResource(resId);
                    holder.icon.setColorFilter(color);
                    break ;
                }

                default:
            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Replaces the list reference with the caller's list rather than copying it.
         */
        public void populate(List<SearchResult> resultsResult){
            data = resultsResult ;
            notifyDataSetChanged();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title, distance, subTitle ;
            AppCompatImageView icon ;

            public ViewHolder(View v) {
                super(v);
                title = v.findViewById(R.id.title);
                distance = v.findViewById(R.id.distance);
                subTitle = v.findViewById(R.id.subtitle);
                icon = v.findViewById(R.id.icon);
            }
        }
    }

    /**
     * Shows the progress bar and empties the results list before new data arrives.
     */
    public void startTask(){
        progressBar.setVisibility(View.VISIBLE);
        resultsMsg.setVisibility(View.INVISIBLE);
        adapter.clear();
    }

    public void stopTask(){
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from the view model observer; through populate, an empty list shows the no-results
     * message.
     */
    public void update(List<SearchResult> result){
        adapter.populate(result);
    }

    public void clear(){
        adapter.clear();
    }


    /**
     * Displays live results and bolds the first occurrence of the query inside each title.
     */
    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> {

        /**
         * A single StyleSpan instance is reused for every highlighted title.
         */
        private CharacterStyle highlightStyle = new StyleSpan(Typeface.BOLD);
        private List<SearchResult> data = new ArrayList<>();

        ResultsAdapter(Context context) {}

        /**
         * Emptying the list also shows the results message, which populate hides again once
         * non-empty data arrives.
         */
        public void clear() {
            data.clear();
            notifyDataSetChanged();
            resultsMsg.setVisibility(View.VISIBLE) ;
        }

        /**
         * Compares upper-cased copies in the given locale so the match ignores case. For example,
         * text "Athens" and query "the" become "ATHENS" and "THE", giving index 1, so characters 1
         * to 4 ("the") of the original are bolded. If upper-casing changes the text length, as
         * when "ß" becomes "SS", positions no longer line up, and the text is returned without a
         * span.
         */
        public CharSequence highlightMatchedText(final String text, final String query, final Locale language) {
            String text2 =  text.toUpperCase(language) ;
            String query2 = query.toUpperCase(language) ;
            int idx = indexOfQuery(text2, query2) ;

            if (idx != -1 && text2.length() == text.length()) {
                Spannable highlighted = new SpannableString(text);
                highlighted.setSpan(highlightStyle, idx, idx + query2.length(), 0);
                return highlighted;
            }
            return text;
        }

        /**
         * A plain left-to-right scan that returns the first start index where every query
         * character matches. It returns -1 for null input, an empty query or a query longer than
         * the text. Example: for "ATHENS" and "THE", i=0 matches no characters, and i=1 matches
         * all 3, so it returns 1.
         */
        private int indexOfQuery(final String text, final String query) {
            if (query == null || text == null) return -1;

            int textLength = text.length();
            int queryLength = query.length();

            if (queryLength == 0 || textLength < queryLength) return -1;

            for (int i = 0; i <= textLength - queryLength; i++) {
                int matchedChars = 0;
                while (matchedChars < queryLength && text.charAt(i+matchedChars) == query.charAt(matchedChars)) {
                    matchedChars++;
                }
                if (matchedChars == queryLength) return i;
            }
            return -1;
        }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_search_item, parent, false);
        final ViewHolder holder = new ViewHolder(v);

        v.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                int idx = holder.getBindingAdapterPosition() ;

                SearchResult item = data.get(idx) ;

                // Picks here pass added=true, so the item is written to history before the
                // fragment closes.
                if ( item.type == SearchResult.PLACES || item.type == SearchResult.PEAKS ||
                        item.type == SearchResult.WPTS || item.type == SearchResult.USER_POIS ||
                        item.type == SearchResult.MAP_POIS ){
                    onResultClicked(item, true) ;
                } else if ( item.type == SearchResult.ROUTES || item.type == SearchResult.TRACKS ){
                    onRouteClicked(item, true) ;
                }
            }
        });


        return holder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int index) {

        SearchResult item = data.get(index) ;

        // Bolding uses the live query field, so rows bound after further typing reflect the newer
        // text.
        holder.title.setText(highlightMatchedText(item.title, query, queryPrefs.getLocale()));
        if ( item.subTitle != null ) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(Html.fromHtml(item.subTitle));
        } else holder.subTitle.setVisibility(View.GONE);

        // Unlike the recent list, distance shows whenever the item carries one, whether or not a
        // current location was passed in.
        if ( item.dist != null ){
            holder.dist.setVisibility(View.VISIBLE);
            Double d = item.dist ;
            if ( d != null )
                holder.dist.setText(Format.distance(getContext(), d.floatValue()));
            else
                holder.dist.setText("");
        } else
            holder.dist.setVisibility(View.GONE);

        switch ( item.type ){
            case SearchResult.PLACES:
                holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_city, null));
                break;
            case SearchResult.ROUTES:
                holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_route, null));
                break ;
            case SearchResult.TRACKS:
                holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_track, null));
                break ;
            case SearchResult.WPTS:
                holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_waypoint, null));
                break;
            case SearchResult.USER_POIS:
                holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.marker_blue, null));
                break ;
            // Uses the same style lookup and black generic-icon fallback as RecentAdapter.
            case SearchResult.MAP_POIS : {
                POIStyleMap styles = POIStyleMap.getInstance(getContext()) ;
                POIStyleMap.Style style = styles.getIconFromTag(item.tag);

                int resId = 0 ;
                int color = 0 ;
                if ( style != null ) {
                    IconManager idx = IconManager.getInstance(getContext());
                    resId = idx.getResourceId(style.icon.id).id;
                    color = style.icon.colorFront.clr;
                }  else {
                    resId = R.drawable.ic_map_24px ;
                    color = 0xff000000 ;
                }

                holder.icon.setImageResource(resId);
                holder.icon.setColorFilter(color);
                break ;
            }

            default:
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Replaces the list reference and shows the results message only when the new list is empty.
     */
    public void populate(List<SearchResult> resultsResult){
        data = resultsResult ;
        notifyDataSetChanged();
        resultsMsg.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE) ;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, dist, subTitle ;
        AppCompatImageView icon ;
        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            dist = v.findViewById(R.id.distance);
            subTitle = v.findViewById(R.id.subtitle);
            icon = v.findViewById(R.id.icon);
        }
    }
}

    /**
     * Removes the listener registered in onViewCreated, so preference changes stop reaching this
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Needs a view for its window token; a null view is ignored.
     */
    public void hideKeyboard(View view) {
        if ( view != null ) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before super tears the view down, while getView() still returns it.
        hideKeyboard(getView()) ;
        super.onDestroyView();
    }

}
