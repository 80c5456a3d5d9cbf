/*
 * Search panel with a text field, a list of live results and a list of recent selections. Each
 * change of the search text goes to the registered Listener. The caller then drives the display:
 * startTask before a search, update or clear with the outcome, stopTask at the end, and setQuery
 * to give the text and locale that titles are highlighted against. Taps on results go back through
 * the same Listener, chosen by result type. Recent selections are stored as JSON in a per-language
 * SQLite table through one shared helper instance, and are loaded into the second list when the
 * view is built.
 */
package com.misanix.hellaspath.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.search.SearchResult;
import com.misanix.hellaspath.utils.Format;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

public class SearchResultsView extends LinearLayout {

    private TextView resultsMsg;
    private ProgressBar progressBar;
    private RecyclerView resultsList;
    private ResultsAdapter adapter;

    RecentAdapter recentAdapter;
    private Locale locale;
    /**
     * Text last given to setQuery; onBindViewHolder bolds its first case-insensitive occurrence in
     * each result title.
     */
    String query;
    private RelativeLayout resultsFrame;
    private SearchView searchView;

    public static final String TAG = "SearchResultsView" ;

    /**
     * Reference point for distances of recent selections; while null, getRecentResults leaves dist
     * unset and RecentAdapter hides the distance view.
     */
    GeoPoint cloc;

    private Listener listener;

    SharedPreferences prefs;
    private AppCompatImageButton settingsBtn;
    private boolean showCurrentLocation;
    private RelativeLayout recentFrame;
    private RecyclerView recentSelectionsList;
    RecentSelectionsDatabaseHelper recentSelections;
    GeoPoint cmap;

    /**
     * One shared Gson instance, used to write each SearchResult into the content column and to
     * read it back.
     */
    private static Gson gson = new GsonBuilder().create();


    public SearchResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaching to this view makes the layout's widgets children of this LinearLayout, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.fragment_search_results, this, true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext()) ;


        resultsMsg = findViewById(R.id.results_msg);
        progressBar = findViewById(R.id.progress);
        resultsList = findViewById(R.id.results);
        resultsFrame = findViewById(R.id.results_frame);

        resultsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        resultsList.setLayoutManager(llm);
        resultsList.addItemDecoration(new DividerItemDecoration( getContext(), llm.getOrientation()));
        adapter = new ResultsAdapter( getContext() );
        resultsList.setAdapter(adapter);


        resultsList.setHasFixedSize(true);
        resultsList.setLayoutManager(new LinearLayoutManager(getContext()));

        searchView = findViewById(R.id.search);
        searchView.setQueryHint(getResources().getString( R.string.search )) ;
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        // setListener must be called before the user types or taps settings, because both handlers
        // call the listener without a null check.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; searching is
                // driven only by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                listener.onQueryTextChanged(query);
                return false;
            }

        });

        settingsBtn = findViewById(R.id.action_settings);

        settingsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShowSearchOptions();
            }
        });


        recentSelections = RecentSelectionsDatabaseHelper.getInstance(getContext()); ;
        recentFrame = findViewById(R.id.recent_frame);
        recentSelectionsList = findViewById(R.id.recent);
        recentAdapter = new RecentAdapter( getContext() ) ;
        // Runs inside the constructor, where cloc still holds its default null, so these first
        // entries get no distance.
        recentAdapter.populate(recentSelections.getRecentResults(cloc));
        recentSelectionsList.setHasFixedSize(true);
        recentSelectionsList.setLayoutManager(new LinearLayoutManager(getContext()));
        recentSelectionsList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recentSelectionsList.setAdapter(recentAdapter);


    }

    /**
     * Call when a search begins, and pair it with stopTask when the search ends; the old results
     * are dropped here.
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
     * The list is kept by reference, not copied, and the empty-results message shows only when
     * items is empty.
     */
    public void update(List<SearchResult> items) {
        adapter.populate(items);
    }

    public void clear() {
        adapter.clear();
    }


    public interface Listener {
        void onResultClicked(SearchResult result);
        void onRouteClicked(long id);
        void onQueryTextChanged(String text) ;
        void onShowSearchOptions() ;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Call before update so that rows are bound against the current query and locale.
     */
    public void setQuery(String q, Locale l) {
        query = q;
        locale = l;
    }

    /**
     * Adapter for live results; it reads the outer view's query, locale, listener and resultsMsg
     * rather than holding its own.
     */
    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> {

        private CharacterStyle highlightStyle = new StyleSpan(Typeface.BOLD);
        private List<SearchResult> data = new ArrayList<>() ;

        ResultsAdapter(Context context) {
        }


        class ViewHolder extends RecyclerView.ViewHolder{

            TextView title, subTitle, dist;
            AppCompatImageView icon ;

            public ViewHolder(View v) {
                super(v);

                title = (TextView)v.findViewById(R.id.title) ;
                dist = (TextView)v.findViewById(R.id.distance);
                subTitle = (TextView) v.findViewById(R.id.subtitle) ;
                icon = v.findViewById(R.id.icon) ;

            }
        }

        /**
         * Empties the rows and shows the results message, which here stands for "nothing to show".
         */
        public void clear() {
            data.clear();
            notifyDataSetChanged();

            resultsMsg.setVisibility(View.VISIBLE);

        }

        /**
         * Upper-cases both strings in the given locale and finds the first match in the
         * upper-cased text. For example, "Athens" with "then" gives "ATHENS" and "THEN", a match
         * at 1, and bold on characters 1 to 4 of the original. With no match, the plain text comes
         * back.
         */
        public CharSequence highlightMatchedText(String fullText, String textToHighlight, Locale locale) {
            String upperText = fullText.toUpperCase(locale) ;
            String upperHighlight = textToHighlight.toUpperCase(locale) ;
            int startPos = indexOfQuery( upperText, upperHighlight) ;

            // Offsets found in the upper-cased text fit the original only if upper-casing kept the
            // length; in German, for example, "ß" becomes "SS", and in that case the title is left
            // unhighlighted.
            if (startPos != -1 && upperText.length() == fullText.length()) {
                SpannableString spannable = new SpannableString(fullText);
                spannable.setSpan(highlightStyle, startPos, startPos + upperHighlight.length(), 0);
                return spannable;
            }
            else
                return fullText ;
        }

        /**
         * Plain character-by-character substring search. It returns -1 for a null input, an empty
         * needle or a needle longer than the text. For example, "ABAB" with "BA" fails at i=0 and
         * matches at i=1, so the result is 1.
         */
        private int indexOfQuery(String s1, String s2) {
            int len1, len2;

            if (s2 == null || s1 == null)
                return -1;

            len1 = s1.length();
            len2 = s2.length();

            if (len2 == 0 || len1 < len2)
                return -1;

            for (int i = 0; i <= len1 - len2; i++) {
                int j;
                for (j = 0; j < len2; j++) {
                    if (s1.charAt(i + j) != s2.charAt(j))
                        break;
                }
                if (j == len2)
                    return i;
            }

            return -1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_search_item, parent, false) ;
            ViewHolder holder = new ViewHolder(v) ;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the position at click time, so it follows changes made to the list
                    // since the row was bound.
                    int p = holder.getAdapterPosition() ;

                    SearchResult entry = data.get(p);


                    // Places, peaks, waypoints and user POIs hand over the whole entry, routes
                    // pass only their id, and any other type is ignored.
                    if ( entry.type == SearchResult.PLACES ||
                            entry.type == SearchResult.PEAKS ||
                            entry.type == SearchResult.WPTS ||
                            entry.type == SearchResult.USER_POIS
                    ) {
                        listener.onResultClicked(entry);
                    }
                    else if ( entry.type == SearchResult.ROUTES ){
                        listener.onRouteClicked(entry.id);
                    }
                }

            }) ;
            return holder ;
        }

        @Override
        public void onBindViewHolder(ResultsAdapter.ViewHolder holder, int position) {

            SearchResult entry = data.get(position) ;
            holder.title.setText( highlightMatchedText(entry.title, query, locale) );

            if ( entry.subTitle != null ) {
                holder.subTitle.setVisibility(View.VISIBLE);
                // The subtitle is rendered as HTML here, whereas RecentAdapter shows it as raw
                // text.
                holder.subTitle.setText(Html.fromHtml(entry.subTitle));
            }
            else holder.subTitle.setVisibility(View.GONE);


            // The distance view is shown only when the result carries a distance.
            if ( entry.dist != null ) {
                holder.dist.setVisibility(View.VISIBLE);
                Double dist = entry.dist ;
                if ( dist != null )
                    holder.dist.setText(Format.distance(getContext(), dist.floatValue()));
                else holder.dist.setText("");
            }
            else holder.dist.setVisibility(View.GONE);

            // Types not listed here keep whatever drawable the layout or an earlier binding of
            // this recycled row left in place.
            switch(entry.type ){
                case SearchResult.PLACES:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_city, null));
                    break ;
                case SearchResult.ROUTES:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_route, null));
                    break ;
                case SearchResult.WPTS:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_waypoint, null));
                    break ;
                case SearchResult.PEAKS:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.osmand_poi_colored_peak, null));
                    break ;
                case SearchResult.USER_POIS:
                    holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.marker_blue, null));
                    break ;
            }

        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Replaces the list by reference and shows the message only when it is empty.
         */
        public void populate( List<SearchResult> data ){

            this.data = data ;
            notifyDataSetChanged();

            resultsMsg.setVisibility(
                    data.isEmpty() ? View.VISIBLE : View.GONE
            );
        }


    }



    /**
     * Stores selected SearchResults as JSON rows, keyed by result id, together with the time they
     * were stored.
     */
    public static class RecentSelectionsDatabaseHelper extends SQLiteOpenHelper {


        // If you change the database schema, you must increment the database version.
        public static final int DATABASE_VERSION = 1;
        /**
         * The current language is appended to this prefix to form the file name, so each language
         * has its own history file.
         */
        public static final String DATABASE_NAME = "queries_";

        /**
         * Because id is the primary key, there can be at most one row per result id.
         */
        private static final String SQL_CREATE_ENTRIES =  "CREATE TABLE results (" +
                "id TEXT PRIMARY KEY, " +
                "content TEXT NOT NULL, " +
                "time INTEGER NOT NULL)";

        private static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS results";

        private static RecentSelectionsDatabaseHelper instance = null ;

        /**
         * Lazy singleton. Later calls return the first instance whatever context they pass, so the
         * language-specific file chosen first stays in use while the instance lives.
         */
        public static RecentSelectionsDatabaseHelper getInstance(Context context) {
            if ( instance != null )
                return instance ;

            instance = new RecentSelectionsDatabaseHelper(context) ;
            return instance ;
        }

        RecentSelectionsDatabaseHelper(Context context) {
            super(context, DATABASE_NAME + Application.getLanguage() + ".db", null, DATABASE_VERSION);
        }
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        /**
         * Drops the table and creates it again, so any change of version, up or down, loses all
         * stored selections.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }


        /**
         * With CONFLICT_REPLACE, storing a result whose id is already present overwrites that row
         * and renews its time, which moves it to the top of getRecentResults.
         */
        public void storeQueryResult(SearchResult result){

            SQLiteDatabase db = getWritableDatabase() ;

            ContentValues values = new ContentValues();

            values.put( "id", result.id ) ;
            values.put( "content", gson.toJson(result) ) ;
            values.put( "time", System.currentTimeMillis() ) ;
            db.insertWithOnConflict( "results", null, values, SQLiteDatabase.CONFLICT_REPLACE ) ;
            db.close() ;
        }

        /**
         * Returns the stored results newest first. When cloc is non-null, each entry's dist is set
         * to the distance from cloc to its coords, in metres as osmdroid computes it.
         */
        public List<SearchResult> getRecentResults(GeoPoint cloc) {

            List<SearchResult> ret = new ArrayList<>() ;

            SQLiteDatabase db = getReadableDatabase() ;

            String q = "SELECT content FROM results ORDER BY time DESC" ;

            Cursor cursor = db.rawQuery( q, null );


            if (cursor.moveToFirst()) {
                do {
                    String geoJson  = cursor.getString(0) ;
                    SearchResult result = gson.fromJson(geoJson, SearchResult.class) ;

                    if ( cloc != null )
                        result.dist = cloc.distanceToAsDouble(result.coords) ;

                    ret.add(result);
                } while (cursor.moveToNext());
            }


            cursor.close(); ;
            db.close() ;

            return ret ;

        }

        /**
         * Deletes every row but keeps the table, so later inserts still work.
         */
        public void clearQueryResults(){

            SQLiteDatabase db = getReadableDatabase() ;

            db.delete("results", null, null );
        }

    }

    /**
     * Adapter for stored recent selections. Unlike ResultsAdapter, it applies no highlighting and
     * never touches the results message.
     */
    public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ViewHolder> {

        private List<SearchResult> data = new ArrayList<>() ;

        RecentAdapter(Context context) {
        }


        class ViewHolder extends RecyclerView.ViewHolder{

            TextView title, subTitle, distance ;

            public ViewHolder(View v) {
                super(v) ;

                title = v.findViewById(R.id.title) ;
                subTitle = v.findViewById(R.id.subtitle) ;
                distance = v.findViewById(R.id.distance) ;
            }
        }

        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }


        @Override
        public RecentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_search_item, parent, false) ;
            ViewHolder holder = new ViewHolder(v) ;

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int p = holder.getBindingAdapterPosition() ;

                    SearchResult entry = data.get(p);

                }

            }) ;
            return holder ;
        }


        @Override
        public void onBindViewHolder(RecentAdapter.ViewHolder holder, int position) {

            SearchResult entry = data.get(position) ;

            // A null or empty title falls back to the subtitle, so the row still shows some text.
            if ( !TextUtils.isEmpty(entry.title) )
                holder.title.setText( entry.title );
            else holder.title.setText( entry.subTitle );

            if ( entry.subTitle != null ) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(entry.subTitle);
            }
            else holder.subTitle.setVisibility(View.GONE);

            // Shows a distance whenever cloc is set. This relies on entry.dist having been filled
            // by getRecentResults with a non-null cloc.
            if ( cloc != null ) {
                holder.distance.setVisibility(View.VISIBLE);
                holder.distance.setText(Format.distance(getContext(), entry.dist.floatValue())) ;
            }
            else
                holder.distance.setVisibility(View.GONE);

        }

        @Override
        public int getItemCount() {
            return data.size();
        }


        /**
         * Keeps the given list by reference and redraws all rows.
         */
        public void populate( List<SearchResult> data ){

            this.data = data ;
            notifyDataSetChanged();
        }

    }

}
