/*
 * Contract for search backends. names returns name suggestions, and query fills the caller's list,
 * which SearchResultsViewModel reads after the call.
 */
package com.misanix.hellaspath.model;

import java.util.List;

public abstract class SearchEngine {
    public abstract List<String> names(String query, SearchPreferences prefs);
    public abstract void query(List<SearchResult> results, String query, SearchPreferences preferences);

}
