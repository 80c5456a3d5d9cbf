/*
 * Room entity for the "assets" table, keyed by a required id and title; the four @Ignore fields
 * track download progress in memory only and are not stored.
 */
package com.misanix.hellaspath.model;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "assets")
public class Asset {
    @PrimaryKey
    @ColumnInfo(name = "id")
    @NonNull
    public String id ;

    @NonNull
    @ColumnInfo(name = "title")
    public String title ;
    @ColumnInfo(name = "desc")
    public String desc ;
    @ColumnInfo(name = "url")
    public String url ;
    @ColumnInfo(name = "bytes")
    public Long bytes ;

    @Ignore
    public boolean downloadPending = false ;
    @Ignore
    public int progress = 0 ;
    @Ignore
    public boolean isDownloaded = false ;
    @Ignore
    public boolean hasUpdate = false ;

    public String localFileName ;
    public String downloadFileName ;
    public String unzipFolder ;
}
