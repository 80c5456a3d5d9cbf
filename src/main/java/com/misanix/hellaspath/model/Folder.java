/*
 * Room entity for a folder of resources; parent holds the id of the containing folder and is
 * indexed for child lookups, and id 0 on insert gets a generated key.
 */
package com.misanix.hellaspath.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

// folder object representing a collection of resources

@Entity(
        tableName = "folders",
        indices = {
                @Index(value = "parent")
        }
)
public class Folder {

    @PrimaryKey(autoGenerate = true)
    public long id ;
    @ColumnInfo(name = "name")
    public String name ;
    @ColumnInfo(name = "parent")
    public long parent ;

    @ColumnInfo(name = "visible")
    public boolean visible ;

    public Folder(long _id, String _name, long _parent, boolean _visible) {
        id = _id ;
        name = _name ;
        parent = _parent ;
        visible = _visible ;
    }

    // Marked @Ignore so Room builds rows with the four-argument constructor.
    @Ignore
    public Folder() {}
}
