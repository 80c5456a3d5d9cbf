/*
 * Shows the search results for text typed into a search view as a clickable list, highlighting the
 * typed text in each title. The kind of search engine comes from the default shared preferences
 * under KEY_SEARCH_CONTEXT and is rebuilt when that key changes, while other preference changes
 * re-read the options and run the current query again. Typing at least three characters clears the
 * list, shows the progress bar and asks the view model to query. The view model's live data fills
 * the adapter and hides the progress bar. The arguments carry two GeoPoints as JSON and an
 * optional starting query, and clicks are passed to a Listener supplied by the target fragment or
 * the host context.
 */
package com.misanix.hellaspath.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.search.OnlineSearchEngine;
import com.misanix.hellaspath.search.POISearchEngine;
import com.misanix.hellaspath.search.PeakSearchEngine;
import com.misanix.hellaspath.search.PlaceSearchEngine;
import com.misanix.hellaspath.search.RouteSearchEngine;
import com.misanix.hellaspath.search.SearchEngine;
import com.misanix.hellaspath.search.SearchOptionsFragment;
import com.misanix.hellaspath.search.SearchPreferences;
import com.misanix.hellaspath.search.SearchResult;
import com.misanix.hellaspath.search.SearchResultsViewModel;
import com.misanix.hellaspath.search.WaypointSearchEngine;
import com.misanix.hellaspath.utils.Format;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class SearchResultsFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static String KEY_ARGS_SEARCH_CONTEXT = "context" ;

    public static String KEY_ARGS_CLOC = "cloc" ;
    public static String KEY_ARGS_CMAP = "cmap" ;
    public static String KEY_ARGS_QUERY = "query" ;


    public static String KEY_SEARCH_CONTEXT = "search_context" ;

    /**
     * These values are stored under KEY_SEARCH_CONTEXT and are mapped one to one onto an engine
     * class in setSearchEngine.
     */
    public static final int PLACES = 0 ;
    public static final int ROUTES = 1 ;
    public static final int PEAKS = 2 ;
    public static final int WAYPOINTS = 3 ;
    public static final int POIS = 4 ;
    public static final int ONLINE = 5 ;

    /**
     * Turns the GeoPoints into JSON strings for the arguments Bundle in newInstance and back into
     * objects in onViewCreated.
     */
    private static Gson gson = new GsonBuilder().create();

    public static final String TAG = "SearchResultsFragment" ;


    private SearchView searchView ;
    SharedPreferences prefs ;
    SharedPreferences sharedPreferences;
    GeoPoint cloc ;
    GeoPoint cmap ;
    private SearchEngine engine ;
    /**
     * Options sent with every query, filled from the preferences by readPreferences and given the
     * two locations in setSearchEngine.
     */
    private SearchPreferences queryPrefs = new SearchPreferences() ;
    private SearchResultsViewModel searchResultsModel;

    private RecyclerView resultsList ;
    private ResultsAdapter adapter ;
    private TextView resultsMsg ;
    private ProgressBar progressBar ;
    private AppCompatImageButton settingsBtn ;

    /**
     * The last query, kept so that the adapter can highlight it and changeSearchOptions can run it
     * again.
     */
    private String query ;

    public interface Listener {
        void onQueryTextChanged(String query) ;
        void onResultClicked(SearchResult res);
        void onRouteClicked(long id) ;
    }

    /**
     * Each argument is written only when it is non-null, so onViewCreated finds the key absent and
     * falls back to its defaults.
     */
    public static SearchResultsFragment newInstance(GeoPoint cloc, GeoPoint cmap, String query){
        SearchResultsFragment fragment = new SearchResultsFragment() ;
        Bundle args = new Bundle() ;

        if ( cloc != null )
            args.putString(KEY_ARGS_CLOC, gson.toJson(cloc));
        if ( cmap != null )
            args.putString(KEY_ARGS_CMAP, gson.toJson(cmap));
        if ( query != null )
            args.putString(KEY_ARGS_QUERY, query);

        fragment.setArguments(args) ;

        return fragment ;
    }


    /**
     * startTask runs before the query so that old rows are gone and the progress bar is showing
     * until the view model's observer receives the new list.
     */
    public void setQuery(String query) {
        this.query = query ;
        startTask();

        searchResultsModel.query(query, engine, queryPrefs);
    }


    /**
     * Runs the stored query again with the freshly read options and the current engine, without
     * clearing the list first.
     */
    public void changeSearchOptions() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext()) ;
        queryPrefs.readPreferences(prefs);
        searchResultsModel.query(query, engine, queryPrefs);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_search_results, container, false);
        return v ;
    }

    /**
     * Inner class because it uses the fragment's query, queryPrefs, resultsMsg and listener.
     */
    public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ViewHolder> {

        private CharacterStyle highlightStyle =  new StyleSpan(Typeface.BOLD) ;

      /**
       * populate replaces this reference with the list it receives, and clear empties whichever
       * list is current.
       */
      private List<SearchResult> data = new ArrayList<>() ;

        ResultsAdapter(Context ctx) {
        }

        /**
         * Makes the message view visible because the list has just become empty.
         */
        public void clear() {
            data.clear();
            notifyDataSetChanged();
            resultsMsg.setVisibility(View.VISIBLE);
        }

        /**
         * The match is found on upper-cased copies in the search options' locale, but the span is placed
         * on the original text. When upper-casing changes the length of the text, the title is
         * returned without highlighting. For
         * example, "Olympus" with "lymp" gives p = 1, so characters 1 to 4 become bold.
         */
        public CharSequence highlightMatchedText(String text, String query ) {

            String u_text = text.toUpperCase(queryPrefs.getLocale());
            String u_query = query.toUpperCase(queryPrefs.getLocale());

            int p = indexOfQuery(u_text, u_query) ;
            if(p != -1 && u_text.length() == text.length()){
                SpannableString spannable = new SpannableString(text);
                // Flags of 0 use no extra span behaviour. The span covers exactly the query's
                // length from p.
                spannable.setSpan(highlightStyle, p, p+u_query.length(), 0);
               return spannable ;
            }
            else {
                return text ;
            }
        }

        //Search for a query in the text
        private int indexOfQuery(String text, String query){
            if(query == null || text == null){
                return -1 ;
            }
            int textLength = text.length();
            int queryLength = query.length();
            if (queryLength == 0 || textLength < queryLength) {
                return -1;
            }
            for (int i = 0; i <= textLength - queryLength; i++) {
                int j = 0;
                while (j < queryLength && text.charAt(i + j) == query.charAt(j)) {
                    j++;
                }
                if (j == queryLength) {
                    return i;
                }
            }
            return -1;
        }


        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_search_item, parent, false) ;

            ViewHolder holder = new ViewHolder(view) ;

            view.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time, because one holder is rebound to
                    // different rows as the list scrolls.
                    int pos = holder.getAdapterPosition() ;

                    SearchResult result = data.get(pos);

                    // type 1 opens a route, types 0, 2, 3 and 4 a single result
                    if ( result.type == SearchResult.PLACES || result.type == SearchResult.PEAKS || result.type == SearchResult.WPTS || result.type == SearchResult.USER_POIS ) {
                        listener.onResultClicked(result);

                    } else if ( result.type == SearchResult.ROUTES ) {
                        listener.onRouteClicked(result.id);
                    }

                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            SearchResult result = data.get(position) ;

            // Highlights using the fragment's current query, not the query that produced this
            // result.
            holder.title.setText(highlightMatchedText(result.title, query) );

            // The subtitle is parsed as HTML, and its row is removed from the layout when absent.
            if ( result.subTitle != null ) {
                holder.subTitle.setVisibility(View.VISIBLE) ;
                holder.subTitle.setText(Html.fromHtml(result.subTitle));
            }
            else holder.subTitle.setVisibility(View.GONE);


            // The distance is shown only when the result carries one, formatted by Format.distance
            // from its float value.
            if ( result.dist != null ) {
                holder.dist.setVisibility(View.VISIBLE) ;
                Double dist = result.dist ;
                if ( dist != null )
                    holder.dist.setText(Format.distance(getContext(), dist.floatValue())) ;
                else
                    holder.dist.setText("") ;
            } else
                holder.dist.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() { return data.size(); }

        /**
         * The message view shows only when the new list is empty, replacing the INVISIBLE state
         * set by startTask.
         */
        public void populate(List<SearchResult> data) {
            this.data = data ;
            notifyDataSetChanged();
            resultsMsg.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title, dist, subTitle ;
            public ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title) ;
                dist = view.findViewById(R.id.distance) ;
                subTitle = view.findViewById(R.id.subtitle) ;
            }
        }
    }

    private Listener listener ;

    /**
     * Steps depend on each other: resultsMsg must be found before the adapter is used, and the
     * adapter must exist before setSearchEngine clears it.
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());


        resultsMsg = v.findViewById(R.id.results_msg) ;
        progressBar = v.findViewById(R.id.progress) ;
        resultsList = v.findViewById(R.id.results) ;
        resultsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        resultsList.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        resultsList.addItemDecoration(dividerItemDecoration);
        adapter = new ResultsAdapter(getContext()) ;
        resultsList.setAdapter(adapter);

        // The view model is scoped to this fragment. Observing with the view lifecycle owner stops
        // updates once the view is destroyed.
        searchResultsModel = new ViewModelProvider(this).get(SearchResultsViewModel.class) ;
        searchResultsModel.getData().observe(getViewLifecycleOwner(), new Observer<List<SearchResult>>() {
            @Override
            public void onChanged(List<SearchResult> searchResults) {
                adapter.populate(searchResults);
                stopTask() ;
            }
        });

        resultsList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        resultsList.setLayoutManager(linearLayoutManager);



        searchView = v.findViewById(R.id.search) ;
        searchView.setQueryHint(getString(R.string.search));
        // Keeps the search field expanded and editable instead of showing it as an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Returning false leaves submit handling to SearchView. Searching is driven only
                // by text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // The listener hears every change, including short text that does not start a
                // search.
                listener.onQueryTextChanged(newText);

                // Only text of three or more characters searches, so "Oly" runs a query and "Ol"
                // does not.
                if ( !newText.isEmpty() && newText.length() > 2 ) setQuery(newText);
                return false ;


            }
        });

        // From here on, any preference change reaches onSharedPreferenceChanged and may rebuild
        // the engine or re-run the query.
        prefs.registerOnSharedPreferenceChangeListener(this);

        settingsBtn = v.findViewById(R.id.action_settings) ;
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchOptionsFragment fragment = new SearchOptionsFragment() ;
                // The target fragment lets the options dialog reach this fragment.
                fragment.setTargetFragment(SearchResultsFragment.this, 0);
                fragment.show(getParentFragmentManager(), "cm");


            }
        });



        Bundle bundle = getArguments() ;

        // When a point was not passed, the empty default makes Gson return null, so cloc or cmap
        // stays null.
        String cloc_str = bundle.getString(KEY_ARGS_CLOC, "");
        cloc = gson.fromJson(cloc_str, GeoPoint.class) ;
        String cmap_str = bundle.getString(KEY_ARGS_CMAP, "") ;
        cmap = gson.fromJson(cmap_str, GeoPoint.class) ;

        // Must run after cloc and cmap are parsed, since the options receive them. It must also
        // run before the query is set below, because that query immediately searches with the
        // engine.
        setSearchEngine();

        // Setting the text fires onQueryTextChange, which starts the search if the query has at
        // least three characters.
        if ( bundle.containsKey(KEY_ARGS_QUERY) )
            searchView.setQuery(bundle.getString(KEY_ARGS_QUERY), true);

    }

    public void startTask() {
        progressBar.setVisibility(View.VISIBLE);
        // The message is hidden while the search runs.
        resultsMsg.setVisibility(View.INVISIBLE);
        adapter.clear();
    }

    /**
     * Only the progress bar is changed here. The message's visibility is decided by populate.
     */
    public void stopTask() {
        progressBar.setVisibility(View.INVISIBLE);

    }

    /**
     * A stored value outside 0 to 5 matches no case, so engine keeps whatever value it had before.
     */
    void setSearchEngine() {
        int search_context = prefs.getInt(KEY_SEARCH_CONTEXT, PLACES) ;

        switch (search_context) {
            case PLACES:
                engine = new PlaceSearchEngine(getContext());
                break ;
            case ROUTES:
                engine = new RouteSearchEngine(getContext());
                break ;
            case PEAKS:
                engine = new PeakSearchEngine(getContext());
                break ;
            case WAYPOINTS:
                engine = new WaypointSearchEngine(getContext());
                break ;
            case POIS:
                engine = new POISearchEngine(getContext());
                break;
            case ONLINE:
                engine = new OnlineSearchEngine(getContext());
                break;
        }

        // Old rows came from the previous engine, so they are removed. The options are then
        // reloaded together with the locations.
        adapter.clear();
        queryPrefs.readPreferences(prefs);
        queryPrefs.setLocations(cloc, cmap);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the context key swaps the engine. Any other key re-reads the options and runs the
        // current query again.
        if ( key.equals(KEY_SEARCH_CONTEXT) ) setSearchEngine();
        else changeSearchOptions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * A target fragment, when set, takes priority over the host context as the listener. A cast
     * failure is rethrown with a message naming the context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment targetFragment = getTargetFragment() ;
        try {
            if ( targetFragment != null )
                listener = (Listener) targetFragment;
            else
                listener = (Listener) context ;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement Listener");
        }
    }
}
