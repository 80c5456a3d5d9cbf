/*
 * Contract for each search source: query appends matches to a caller-owned list, and names returns
 * suggestion strings.
 */
package com.misanix.hellaspath.search;

import java.util.List;

public abstract class SearchEngine {

    public abstract void query(List<SearchResult> res, String keyword, SearchPreferences prefs);
    public abstract List<String> names(String query, SearchPreferences prefs) ;

}
