/*
 * Room entity for a file attached to a waypoint: wpt_id references WayPoint.id with cascade
 * delete, so removing a waypoint removes its attachment rows, and the index on wpt_id keeps
 * lookups by waypoint and cascade deletes from scanning the table.
 */
package com.misanix.hellaspath.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(
        tableName = "attachments",
        indices = {
                @Index(value = "wpt_id")
        },
        foreignKeys = @ForeignKey(
            entity = WayPoint.class,
            parentColumns = "id",
            childColumns = "wpt_id",
            onDelete = ForeignKey.CASCADE
        )
)
public class Attachment {
    // Inserting with id 0 lets Room generate the key.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id ;

    @ColumnInfo(name = "wpt_id")
    public long wptId ;
    @ColumnInfo(name = "name")
    public String name ;
    @ColumnInfo(name = "path")
    public String path ;
    @ColumnInfo(name = "desc")
    public String desc ;
    @ColumnInfo(name = "type")
    public int type ;
    @ColumnInfo(name = "time")
    public long time ;
}
