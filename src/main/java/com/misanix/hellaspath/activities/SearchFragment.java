/*
 * Runs the map's search screen: a search box whose text is sent through a SearchResultsViewModel,
 * a list of live results, and a list of earlier picks kept in a small SQLite table. Empty text
 * shows the recent list and any other text shows the results list. Once the text is long enough,
 * it is queried with the current engine and SearchPreferences, and a LiveData observer hides the
 * progress bar and fills ResultsAdapter. The engine and the query options come from default shared
 * preferences, and a preference listener swaps the engine or re-runs the query when they change.
 * Picking a result can store it as JSON in the recent table, pops this fragment off the back stack
 * and asks the hosting MapActivity to show the place or zoom to the route.
 */
package com.misanix.hellaspath.activities;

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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.SearchOptionsFragment;
import com.misanix.hellaspath.model.AllSearchEngine;
import com.misanix.hellaspath.model.OnlineSearchEngine;
import com.misanix.hellaspath.model.SearchEngine;
import com.misanix.hellaspath.model.SearchPreferences;
import com.misanix.hellaspath.model.SearchResult;
import com.misanix.hellaspath.model.SearchResultsViewModel;
import com.misanix.hellaspath.utils.Format;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

/**
 * Listens for shared preference changes from onViewCreated until onDestroy; its two adapters are
 * inner classes that read the fragment's views, query and queryPrefs directly.
 */
public class SearchFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    public static final String TAG = SearchFragment.class.getSimpleName();

    public static final String EXTRA_QUERY = "query";
    /**
     * Preference key that selects the engine: the value "offline", which is also the default when
     * the key is unset, gives AllSearchEngine, and any other value gives OnlineSearchEngine.
     */
    public static String KEY_SEARCH_CONTEXT = "pref.search.poi.where";
    public static final String EXTRA_MAP_CENTER_LAT = "cmap_lat";
    public static final String EXTRA_MAP_CENTER_LON = "cmap_lon";
    public static final String EXTRA_CURRENT_LOCATION_LAT = "cloc_lat";
    public static final String EXTRA_CURRENT_LOCATION_LON = "cloc_lon";
    private ProgressBar progressBar;
    private TextView resultsMsg;
    private RecyclerView resultsList;
    private ResultsAdapter adapter;
    private SearchEngine engine;
    private SearchView searchView;
    private AppCompatImageButton settingsBtn;
    private RelativeLayout resultsFrame, recentFrame;
    /**
     * Latest text from the search box, null until setQuery or onQueryTextChanged sets it;
     * ResultsAdapter also reads it to bold the matching part of each title.
     */
    String query;
    /**
     * cloc is the device location and stays null when newInstance got none; cmap is the map center
     * and is set in every onViewCreated.
     */
    private GeoPoint cloc = null, cmap = null;
    private RecentAdapter recentAdapter;
    private RecyclerView recentSelectionsList;
    private SearchResultsViewModel searchResultsModel;
    private TextView recentMsg;
    private LinearLayout recentHeader;
    private AppCompatImageView recentClearBtn;
    /**
     * One options object shared by every search: it is filled from preferences in onViewCreated
     * and changeSearchOptions, and the two locations are attached in onViewCreated.
     */
    private SearchPreferences queryPrefs = new SearchPreferences();
    RecentSearchResultsDatabaseHelper recentSelections;

    SharedPreferences prefs;


    public SearchFragment() {
    }

    /**
     * mapLocation must not be null because its coordinates are read unconditionally, while a null
     * currentLocation just leaves its keys out, which onViewCreated reads as no known current
     * location.
     */
    public static com.misanix.hellaspath.activities.SearchFragment newInstance(
            Location currentLocation,
            GeoPoint mapLocation, String query) {

        Bundle args = new Bundle();
        if ( currentLocation != null ) {
            args.putDouble(EXTRA_CURRENT_LOCATION_LAT, currentLocation.getLatitude());
            args.putDouble(EXTRA_CURRENT_LOCATION_LON, currentLocation.getLongitude());
        }
        args.putDouble(EXTRA_MAP_CENTER_LAT, mapLocation.getLatitude());
        args.putDouble(EXTRA_MAP_CENTER_LON, mapLocation.getLongitude());

        if ( query != null )
            args.putString(EXTRA_QUERY, query);

        com.misanix.hellaspath.activities.SearchFragment fragment = new com.misanix.hellaspath.activities.SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // run a query for the given search string

    public void setQuery(String q) {
        // Hands the text, engine and options to the view model, then shows the progress bar and
        // empties the list; the observer registered in onViewCreated later hides the bar and fills
        // the list.
        query = q;

        searchResultsModel.query(query, engine, queryPrefs);
        startTask();
    }


    public void changeSearchOptions() {

        // get updated search params from user options

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        queryPrefs.readPreferences(pref);

        // Re-runs the current text with the new options; unlike setQuery it neither clears the
        // list nor shows the progress bar, so the old results stay until the observer delivers new
        // ones.
        searchResultsModel.query(query, engine, queryPrefs);
    }

    /**
     * Called on every keystroke by the SearchView listener in onViewCreated, so each change of
     * text toggles the two frames and may start a search.
     */
    public void onQueryTextChanged(String query) {

        this.query = query;

        if ( query.isEmpty() ) {
            recentFrame.setVisibility(View.VISIBLE);
            resultsFrame.setVisibility(View.GONE);
        }
        else {
            recentFrame.setVisibility(View.GONE);
            resultsFrame.setVisibility(View.VISIBLE);
        }

        // The offline engine needs more than 2 characters and the online one more than 3: for
        // "Ath" (length 3), 3 > 2 searches offline, but 3 > 3 fails, so the online engine waits
        // for a fourth character.
        int minLength = engine instanceof AllSearchEngine ? 2 : 3;

        if (!query.isEmpty() && query.length() > minLength ) {      // perform search
            setQuery(query);
        }
    }

    private void exit() {

        hideKeyboard(getView());
        getParentFragmentManager().popBackStack();
    }

    public void onResultClicked(SearchResult r, boolean recent) {

        // The flag is true only when the pick comes from the live results list, so fresh picks are
        // written to the recent table, while re-picking a recent entry leaves its stored time
        // unchanged.
        if ( recent )
            recentSelections.storeQueryResult(r);

        // popBackStack is asynchronous, so the fragment is still attached right after exit() and
        // getActivity() can still reach the host; the cast requires the host to be a MapActivity,
        // and a null activity means nothing is shown.
        exit();

        MapActivity activity = (MapActivity) getActivity();

        if ( activity != null )
            activity.showSearchResult(r);


    }

    public void onRouteClicked(SearchResult r, boolean recent) {

        if ( recent )
            recentSelections.storeQueryResult(r);

        exit();

        MapActivity activity = (MapActivity) getActivity();

        // Routes are opened by the result's id alone, not by its coordinates.
        if ( activity != null )
            activity.zoomToRoute(r.id);

    }

    public void onShowSearchOptions() {
        com.misanix.hellaspath.dialogs.SearchOptionsFragment dlg = new com.misanix.hellaspath.dialogs.SearchOptionsFragment();

        // Sets this fragment as the dialog's target with request code 0 before showing it in the
        // parent fragment manager under the tag "cm".
        dlg.setTargetFragment(this, 0);

        dlg.show(getParentFragmentManager(), "cm");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_results, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Registered here and removed in onDestroy, so option changes made while this fragment
        // lives switch the engine or re-run the query.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.registerOnSharedPreferenceChangeListener(this);

        Bundle ext = getArguments();

        // Arguments are expected from newInstance; the presence of the latitude key marks a known
        // current location, so a location at exactly 0,0 still counts.
        if ( ext.containsKey(EXTRA_CURRENT_LOCATION_LAT ) ) {
            double lat = ext.getDouble(EXTRA_CURRENT_LOCATION_LAT, 0);
            double lon = ext.getDouble(EXTRA_CURRENT_LOCATION_LON, 0);

            cloc = new GeoPoint(lat, lon);
        }

        // The map center falls back to 0,0 if its keys are missing.
        double lat = ext.getDouble(EXTRA_MAP_CENTER_LAT, 0);
        double lon = ext.getDouble(EXTRA_MAP_CENTER_LON, 0);
        cmap = new GeoPoint(lat, lon);

        // Scoped to this fragment, so the model and its last results outlive configuration changes
        // for as long as the fragment exists.
        searchResultsModel = new ViewModelProvider(this).get(SearchResultsViewModel.class);

        // Bound to the view lifecycle, so no delivery touches views after onDestroyView; each
        // delivery hides the progress bar and replaces the whole list.
        searchResultsModel.getData().observe(getViewLifecycleOwner(), new Observer<List<SearchResult>>() {
            @Override
            public void onChanged(List<SearchResult> poiSearchResults) {

                stopTask();
                update(poiSearchResults);
            }
        });

        resultsMsg = view.findViewById(R.id.results_msg);

        progressBar = view.findViewById(R.id.progress);

        resultsList = view.findViewById(R.id.results);
        resultsFrame = view.findViewById(R.id.results_frame);

        resultsList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        resultsList.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), llm.getOrientation());
        resultsList.addItemDecoration(dividerItemDecoration);
        // The adapter must exist before setSearchEngine runs at the end of this method, because
        // setSearchEngine calls clear(), which uses the adapter and resultsMsg.
        adapter = new ResultsAdapter(getContext());
        resultsList.setAdapter(adapter);
        resultsList.setHasFixedSize(true);

        llm = new LinearLayoutManager(getContext());
        resultsList.setLayoutManager(llm);

        searchView = view.findViewById(R.id.search);
        searchView.setQueryHint(getResources().getString(R.string.search));
        // Keeps the search box expanded instead of collapsed to an icon, so the user can type
        // straight away.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView; searching is driven
                // only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                onQueryTextChanged(s);
                return false;
            }
        });

        settingsBtn = view.findViewById(R.id.action_settings);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShowSearchOptions();
            }
        });

        resultsFrame = view.findViewById(R.id.results_frame);

        // Same helper object for the whole process; see getInstance.
        recentSelections = RecentSearchResultsDatabaseHelper.getInstance(getContext());

        recentFrame = view.findViewById(R.id.recent_frame);
        recentSelectionsList = view.findViewById(R.id.recent);
        recentMsg = view.findViewById(R.id.recent_msg);
        recentAdapter = new RecentAdapter(getContext());
        recentSelectionsList.setHasFixedSize(true);
        llm = new LinearLayoutManager(getContext());
        recentSelectionsList.setLayoutManager(llm);
        recentSelectionsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recentSelectionsList.setAdapter(recentAdapter);
        recentHeader = view.findViewById(R.id.recent_header);


        // Loaded once when the view is created: newest first, with distances from the current
        // location when one is known.
        List<SearchResult> rs = recentSelections.getRecentResults(cloc);

        if ( rs.isEmpty() )  {
            recentHeader.setVisibility(View.GONE);
            recentSelectionsList.setVisibility(View.GONE);
            recentMsg.setVisibility(View.VISIBLE);

        } else {
            recentHeader.setVisibility(View.VISIBLE);
            recentSelectionsList.setVisibility(View.VISIBLE);
            recentMsg.setVisibility(View.GONE);

            recentAdapter.populate(rs);
        }


        recentClearBtn = view.findViewById(R.id.recent_clear_btn);
        recentClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletes every stored row and switches to the empty message; the adapter's own
                // list is left as it is, only hidden.
                recentSelections.clearQueryResults();

                recentSelectionsList.setVisibility(View.GONE);
                recentMsg.setVisibility(View.VISIBLE);
                recentHeader.setVisibility(View.GONE);
            }
        });

        AppCompatImageButton backBtn = view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        // Picks the engine from preferences first; then the options are read and the two locations
        // attached to them.
        setSearchEngine();

        queryPrefs.readPreferences(prefs);
        queryPrefs.setLocations(cloc, cmap);

    }

    /**
     * Empties the results list and builds a new engine; it does not re-run the query, so results
     * from the new engine appear only after the text changes again.
     */
    void setSearchEngine() {

        clear();


        if ( prefs.getString(KEY_SEARCH_CONTEXT, "offline").equals("offline") )
            engine = new AllSearchEngine(getContext());
        else
            engine = new OnlineSearchEngine(getContext());

    }

    /**
     * A change to the search context key replaces the engine; a change to any other key, related
     * to search or not, re-reads the options and re-runs the current text.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // an option has changed

        if ( key.equals(KEY_SEARCH_CONTEXT) )
            setSearchEngine() ;
        else
            changeSearchOptions();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext())
                .unregisterOnSharedPreferenceChangeListener(this);
    }


    /**
     * Called by setQuery before results arrive; stopTask, called from the observer, is its
     * counterpart.
     */
    public void startTask() {

        progressBar.setVisibility(View.VISIBLE);
        resultsMsg.setVisibility(View.INVISIBLE);
        adapter.clear();
    }

    public void stopTask() {
        progressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * Passes the list on; the adapter keeps it and shows the empty message when it has no items.
     */
    public void update(List<SearchResult> data) {

        adapter.populate(data);

    }

    public void clear() {

        adapter.clear();
    }


    @Override
    public void onDestroyView() {

        // get rid of keyboard
        hideKeyboard(getView());
        // super is called after hiding the keyboard so that getView() above still returns the view
        // and its window token.
        super.onDestroyView();
    }

    /**
     * A null view, as after the view is gone, does nothing; otherwise the soft keyboard is closed
     * for that view's window.
     */
    public void hideKeyboard(@Nullable View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * One Gson shared by writing results into the recent table and reading them back, so the JSON
     * form follows SearchResult's fields both ways.
     */
    private static Gson gson = new GsonBuilder().create();

    /**
     * Stores picked results in a table named results, one row per id and type, read back newest
     * first.
     */
    public static class RecentSearchResultsDatabaseHelper extends SQLiteOpenHelper
    {
        // If you change the database schema, you must increment the database version.
        public static final int DATABASE_VERSION = 1;
        public static final String DATABASE_NAME = "queries_";

        private static RecentSearchResultsDatabaseHelper instance;

        /**
         * Creates one process-wide helper on the first call; later calls ignore their context, so
         * the file name, which includes the app language, is fixed by that first call.
         */
        public static RecentSearchResultsDatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new RecentSearchResultsDatabaseHelper(context);
            }

            return instance;

        }
        RecentSearchResultsDatabaseHelper(Context context) {
            // File name is queries_, then the value of Application.getLanguage(), then .db, giving
            // a separate recent list for each language.
            super(context,  DATABASE_NAME + Application.getLanguage() + ".db",  null, DATABASE_VERSION);
        }
        public void onCreate(SQLiteDatabase db) {

            db.execSQL(SQL_CREATE_ENTRIES);
        }
        /**
         * Any change of version drops the table and creates it again, so stored picks are lost;
         * onDowngrade takes the same path.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }


        /**
         * key is UNIQUE so storing the same result twice replaces its earlier row; time holds the
         * epoch milliseconds of the latest pick.
         */
        private static final String SQL_CREATE_ENTRIES =  "CREATE TABLE results (id INTEGER PRIMARY KEY AUTOINCREMENT, `key` TEXT UNIQUE NOT NULL, content TEXT NOT NULL, time INTEGER)";


        private static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS results";


        /**
         * Key is id, underscore, type: id 42 with type 3 gives "42_3". CONFLICT_REPLACE removes
         * the older row with that key and inserts a new one with the current time, so re-picking a
         * result moves it to the top of getRecentResults. The whole result is kept as JSON.
         */
        public void storeQueryResult(SearchResult val) {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            String content = gson.toJson(val);
            String key = val.id + "_" + Long.toString(val.type);
            values.put("content", content);
            values.put("key", key);
            values.put("time", System.currentTimeMillis());

            db.insertWithOnConflict("results", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        }



        /**
         * Rows come in descending time order and each JSON value is turned back into a
         * SearchResult. With a current location, dist is recomputed as the osmdroid distance in
         * meters to the result's coords; without one, dist keeps the value that was serialized. An
         * empty table gives an empty list.
         */
        public List<SearchResult> getRecentResults(GeoPoint cloc) {
            List<SearchResult> rs = new ArrayList<>();

            SQLiteDatabase db = getReadableDatabase();
            String sql = "SELECT content FROM results ORDER BY time DESC";
            Cursor cursor = db.rawQuery(sql, null);

            if (cursor.moveToFirst()) {
                do {

                    String content = cursor.getString(0);

                    SearchResult q = gson.fromJson(content, SearchResult.class);

                    if ( cloc != null )
                        q.dist = cloc.distanceToAsDouble(q.coords);

                    rs.add(q);

                } while (cursor.moveToNext());
            }

            cursor.close();
            db.close();

            return rs;
        }

        /**
         * Removes every row but keeps the table.
         */
        public void clearQueryResults() {
            SQLiteDatabase db = getReadableDatabase();

            db.delete("results", null, null);
        }



    }




    /**
     * Adapter for live results; binding reads the fragment's query and queryPrefs, and its list
     * changes toggle resultsMsg.
     */
    public class ResultsAdapter extends RecyclerView.Adapter<com.misanix.hellaspath.activities.SearchFragment.ResultsAdapter.ViewHolder> {

        /**
         * Bold style for the matched part of titles; the same object is set on each new
         * SpannableString.
         */
        private CharacterStyle highlightStyle = new StyleSpan(Typeface.BOLD);


        private List<SearchResult> data = new ArrayList<>();

        ResultsAdapter(Context context) {
        }

        /**
         * Empties the list and shows the no-results message.
         */
        public void clear() {
            data.clear();
            notifyDataSetChanged();
            resultsMsg.setVisibility(View.VISIBLE);
        }



        public CharSequence highlightMatchedText(String plain, String query, Locale locale) {

            // Matching is case-insensitive: both strings are upper-cased in the query locale, and
            // the span offsets are applied to the original text. When upper-casing changes the
            // length of the text, it is returned without highlighting.
            String plainUpper= plain.toUpperCase(locale);
            String queryUpper = query.toUpperCase(locale);
            int idx = indexOfQuery(plainUpper, queryUpper);

            // Example: plain "Athens" and query "then" give "ATHENS" and "THEN", idx is 1, so
            // characters 1 to 4 of the original, "then", become bold.
            if(idx != -1 && plainUpper.length() == plain.length()){
                SpannableString spanStr = new SpannableString(plain);
                spanStr.setSpan(highlightStyle, idx, idx + queryUpper.length(), 0);

                return spanStr;
            } else return plain;
        }

        /**
         * Plain left-to-right scan for the first start index where every character of patter
         * matches needle, or -1 when either is null, or when patter is empty or longer than
         * needle. Example: needle "ATHENS", patter "HEN": i=0 and i=1 fail on the first character,
         * and i=2 matches all three, so 2 is returned.
         */
        private int indexOfQuery(final String needle, final String patter) {
            if (patter == null || needle == null) return -1;

            final int patternLength = patter.length();
            final int needleLength = needle.length();

            if (patternLength == 0 || needleLength < patternLength) return -1;

            // Stopping at needleLength - patternLength keeps i+j inside needle.
            for (int i = 0; i <= needleLength - patternLength; i++) {
                int j = 0;
                while(j < patternLength
                        && needle.charAt(i+j) == patter.charAt(j))
                    j++;

                // found match
                if(j == patternLength) return i;
            }
            return -1;
        }

        @NonNull
        @Override
        public com.misanix.hellaspath.activities.SearchFragment.ResultsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.poi_search_item, parent, false);

            ViewHolder holder = new ViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not at bind time, so it follows items
                    // that have moved since binding. Types 0, 2, 3 and 4 open a place, and any
                    // type other than these and 1 is ignored; true asks for the pick to be stored
                    // in recents.
                    int position = holder.getBindingAdapterPosition();

                    SearchResult r = data.get(position);

                    // type 1 is a route, the others are single locations
                    if ( r.type == 0 || r.type == 3 ||
                            r.type == 2 || r.type == 4 )
                        onResultClicked(r, true);
                    else if ( r.type == 1 )
                        onRouteClicked(r, true);

                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(com.misanix.hellaspath.activities.SearchFragment.ResultsAdapter.ViewHolder holder, int i) {

            SearchResult q = data.get(i);

            // Bolds the fragment's current text inside the title, using the locale from the search
            // options.
            holder.title.setText(highlightMatchedText(q.title, query, queryPrefs.getLocale()));

            if ( q.subTitle != null ) {
                holder.subTitle.setVisibility(View.VISIBLE);
                // Subtitles are HTML and are rendered with Html.fromHtml; a null subtitle hides
                // the view, which matters because holders are reused.
                holder.subTitle.setText(Html.fromHtml(q.subTitle));
            }
            else holder.subTitle.setVisibility(View.GONE);


            // A result without a distance hides the distance field.
            if ( q.dist != null ) {
                holder.dist.setVisibility(View.VISIBLE);

                Double dist = q.dist;

                if ( dist != null )
                    holder.dist.setText(Format.distance(getContext(), dist.floatValue()));
                else holder.dist.setText("");
            }
            else
                holder.dist.setVisibility(View.GONE);

            // Icon chosen by result type; a type outside 0 to 4 sets no icon here.
            switch (q.type) {
                case 1:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_route, null));
                    break;
                case 3:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.osmand_poi_colored_peak, null));
                    break;
                case 0:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_city, null));
                    break;
                case 2:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_waypoint, null));
                    break;
                case 4:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.marker_blue, null));
                    break;

            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Holds the item views of poi_search_item so that binding skips repeated lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView title, dist, subTitle;
            AppCompatImageView icon;

            public ViewHolder(View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.title);
                dist = itemView.findViewById(R.id.distance);
                subTitle = itemView.findViewById(R.id.subtitle);
                icon = itemView.findViewById(R.id.icon);

            }

        }

        /**
         * Keeps the given list itself rather than a copy, so a later clear() empties that same
         * list; the empty message is shown exactly when the list has no items.
         */
        public void populate(List<SearchResult> poi) {
            data = poi ;

            notifyDataSetChanged();
            resultsMsg.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Adapter for stored picks, using the same item layout and icons as ResultsAdapter but without
     * highlighting or an empty message of its own.
     */
    public class RecentAdapter extends RecyclerView.Adapter<com.misanix.hellaspath.activities.SearchFragment.RecentAdapter.ViewHolder> {

        private List<SearchResult> data = new ArrayList<>();

        RecentAdapter(Context context) {
        }

        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.poi_search_item, parent, false);

            ViewHolder holder = new ViewHolder(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same type dispatch as ResultsAdapter but passes false, so picking a
                    // stored entry does not write it again.
                    int position = holder.getBindingAdapterPosition();

                    SearchResult r = data.get(position);

                    // type 1 is a route, the others are single locations
                    if ( r.type == 0 || r.type == 3 ||
                            r.type == 2 || r.type == 4 )
                        onResultClicked(r, false);
                    else if ( r.type == 1 )
                        onRouteClicked(r, false);

                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(com.misanix.hellaspath.activities.SearchFragment.RecentAdapter.ViewHolder holder, int i) {

            SearchResult q = data.get(i);

            // Falls back to the subtitle when the title is null or empty, so the subtitle text can
            // appear in both views.
            if ( !TextUtils.isEmpty(q.title))
                holder.title.setText(q.title);
            else {
                holder.title.setText(q.subTitle);
            }

            if ( q.subTitle != null ) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(Html.fromHtml(q.subTitle));
            }
            else holder.subTitle.setVisibility(View.GONE);

            // Distance is shown whenever a current location exists, relying on getRecentResults
            // having computed dist from that same location.
            if ( cloc != null ) {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(Format.distance(getContext(), q.dist.floatValue()));
            }
            else holder.distance.setVisibility(View.GONE);


            switch (q.type) {
                case 1:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_route, null));
                    break;
                case 3:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.osmand_poi_colored_peak, null));
                    break;
                case 0:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_city, null));
                    break;
                case 2:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_waypoint, null));
                    break;
                case 4:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.marker_blue, null));
                    break;

            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView title, subTitle, distance;
            AppCompatImageView icon;

            public ViewHolder(View itemView) {
                super(itemView);

                title = itemView.findViewById(R.id.title);
                subTitle = itemView.findViewById(R.id.subtitle);
                distance = itemView.findViewById(R.id.distance);
                icon = itemView.findViewById(R.id.icon);

            }

        }

        /**
         * Keeps the given list; the visibility of the list and its message is set by onViewCreated
         * and by the clear button.
         */
        public void populate(List<SearchResult> q) {
            data = q;

            notifyDataSetChanged();

        }
    }

}
