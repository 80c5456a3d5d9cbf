/*
 * Holds a photo record: an integer id and wpt, plus path and title strings.
 */
package com.misanix.hellaspath.model;

class Photo {

    public Photo(int id, int wpt, String path, String title) {
        this.id = id;
        this.wpt = wpt;
        this.path = path;
        this.title = title;
    }

    int id, wpt;
    String path, title;
}
