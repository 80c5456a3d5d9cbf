/*
 * Displays one search result with a title, an HTML subtitle and an optional distance, plus four
 * action buttons. The constructor inflates the layout, makes the share, add-POI, navigate and
 * back-to-search buttons visible, and wires each one to the matching Listener method. populate
 * stores the result that those click handlers read, so it should be called before the buttons are
 * used. Each click is ignored while no listener is set.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.SearchResult;
import com.misanix.hellaspath.utils.Format;

public class SearchResultView extends LinearLayout {

    private TextView searchResultTitle ;
    private TextView searchResultSubTitle ;
    private TextView searchResultDistance ;
    private LinearLayout searchResultDistanceContainer ;
    private SearchResult result ;

    public interface Listener {
        void onBackToSearch(SearchResult result) ;
        void onNavigateToSearchResult(SearchResult result) ;
        void onCreatePOIFromSearchResult(SearchResult result) ;
        void onShareSearchResult(SearchResult result) ;
    }


    /**
     * Keeps the result for the click handlers and fills the text views; the distance is shown only
     * when present, otherwise its whole container is hidden.
     */
    public void populate(SearchResult result) {
        this.result = result ;

        searchResultTitle.setText(result.title);
        searchResultSubTitle.setText(Html.fromHtml(result.subTitle));

        if(result.dist != null) {
            searchResultDistanceContainer.setVisibility(VISIBLE);
            searchResultDistance.setText(Format.distance(getContext(), result.dist.floatValue()));
        }
        else searchResultDistanceContainer.setVisibility(GONE);
    }

    /**
     * Only the two-argument constructor exists, so the view is built from a layout or with
     * explicit attributes.
     */
    public SearchResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.search_result_view, this, true);

        searchResultTitle = findViewById(R.id.sr_title);
        searchResultSubTitle = findViewById(R.id.sr_subtitle);
        searchResultDistance = findViewById(R.id.sr_distance);
        searchResultDistanceContainer = findViewById(R.id.sr_distance_container) ;

        // Each button is looked up inside the actions container and forced visible, whatever
        // visibility the layout gives it.
        LinearLayout actions = findViewById(R.id.sr_actions) ;
        LinearLayout l = actions.findViewById(R.id.share_btn) ;
        l.setVisibility(VISIBLE);
        l.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handlers read the result field at click time, so they act on the most
                // recently populated result, or null if populate has not run.
                if(listener != null)
                    listener.onShareSearchResult(result);
            }
        });

        l = actions.findViewById(R.id.add_poi_btn) ;
        l.setVisibility(VISIBLE);
        l.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onCreatePOIFromSearchResult(result);
            }
        });

        l = actions.findViewById(R.id.navigate_btn) ;
        l.setVisibility(VISIBLE);
        l.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onNavigateToSearchResult(result);
            }
        });

        l = actions.findViewById(R.id.search_btn) ;
        l.setVisibility(VISIBLE);
        l.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onBackToSearch(result);
            }
        });

    }

    private Listener listener = null ;

    public void setListener(Listener listener) {
        this.listener = listener ;

    }
}
