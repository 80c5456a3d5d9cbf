/*
 * Displays one search result as a compound view. The constructor inflates the search_result_view
 * layout into this view, looks up the text fields and the four action buttons in the sr_actions
 * row, and wires each button to one Listener callback. populate() then fills the texts from a
 * SearchResult and keeps that result. Every later button click hands that same result to whichever
 * listener is set at click time.
 */
package com.misanix.hellaspath.search;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.Format;

public class SearchResultView extends LinearLayout {
    /**
     * Callbacks for the four action buttons. Each receives the result last passed to populate, or
     * null if populate has not run yet.
     */
    static public interface Listener {
        void onShareSearchResult(SearchResult res);
        void onNavigateToSearchResult(SearchResult res);
        void onBackToSearch(SearchResult res);
        void onCreatePOIFromSearchResult(SearchResult res);
    }

    private TextView searchResultTitle;
    private TextView searchResultSubTitle;
    private TextView searchResultDistance;
    private LinearLayout searchResultDistanceContainer;
    private SearchResult result;

    private Listener listener = null;

    /**
     * Writes to views found in the constructor. Calling it again replaces the result that the
     * buttons report.
     */
    public void populate(SearchResult result){
        this.result = result;

        searchResultTitle.setText(result.title);
        // The subtitle is parsed as HTML, so tags in it are rendered rather than shown as text.
        searchResultSubTitle.setText(Html.fromHtml(result.subTitle));
        // A null distance hides the whole distance container instead of showing an empty value.
        // Otherwise the value is narrowed to float and formatted for this view's context.
        if (result.dist != null) {
            searchResultDistanceContainer.setVisibility(VISIBLE);
            searchResultDistance.setText(Format.distance(getContext(), result.dist.floatValue()));
        }
        else
            searchResultDistanceContainer.setVisibility(GONE);
    }

    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.search_result_view, this, true);

        searchResultTitle = (TextView) findViewById(R.id.sr_title);
        searchResultSubTitle = (TextView) findViewById(R.id.sr_subtitle);
        searchResultDistance = (TextView) findViewById(R.id.sr_distance);
        searchResultDistanceContainer = findViewById(R.id.sr_distance_container);

        LinearLayout actions = (LinearLayout)findViewById(R.id.sr_actions);

        LinearLayout shareButton = actions.findViewById(R.id.share_btn);
        shareButton.setVisibility(VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so setListener may be called before or
                // after construction. With no listener set, the click does nothing.
                if ( listener != null)
                    listener.onShareSearchResult(result);
            }
        });

        LinearLayout addPoiButton = actions.findViewById(R.id.add_poi_btn);
        addPoiButton.setVisibility(VISIBLE);
        addPoiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( listener != null)
                    listener.onCreatePOIFromSearchResult(result);
            }
        });

        LinearLayout navigateButton = actions.findViewById(R.id.navigate_btn);
        navigateButton.setVisibility(VISIBLE);
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( listener != null)
                    listener.onNavigateToSearchResult(result);
            }
        });

        LinearLayout searchButton = actions.findViewById(R.id.search_btn);
        searchButton.setVisibility(VISIBLE);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( listener != null)
                    listener.onBackToSearch(result);
            }
        });
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
