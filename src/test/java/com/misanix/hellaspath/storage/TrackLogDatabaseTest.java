/*
 * Exercises the track log database through its getInstance singleton, built on the Robolectric
 * application. The first test checks that the three spatial tables are registered, turns three
 * recorded points into a saved track and finds it by id, extents and bounding box. The second
 * rolls an open database back to version 1 by hand and expects the next write to migrate it to
 * version 2. The third copies the file as a backup, deletes the track and expects restoring, even
 * twice, to bring back exactly one copy.
 */
package com.misanix.hellaspath.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.catalog.TrackSortOptions;
import com.misanix.hellaspath.model.Track;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.BoundingBox;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spatialite.database.SQLiteDatabase;

/**
 * tracklog.sqlite: the schema is created with its spatial columns, recorded points become a saved
 * track, and the spatial index finds it by bounding box.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackLogDatabaseTest {

    @Test
    public void storesATrackFromPointsAndFindsItByBoundingBox() {
        TrackLogDatabase db = TrackLogDatabase.getInstance(RuntimeEnvironment.getApplication());

        List<String> spatial = Arrays.asList("points", "tracks", "waypoints");
        // geometry_columns is SpatiaLite's register of tables that carry a geometry column;
        // counting only the three expected names lets it hold other rows without failing the test.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT f_table_name FROM geometry_columns", null)) {
            int found = 0;
            while (c.moveToNext()) if (spatial.contains(c.getString(0))) found++;
            assertEquals(3, found);
        }

        // Consecutive points step 0.01° north (about 1.11 km) and 0.01° east (about 0.88 km at
        // 38°N), about 1.42 km each, so the three span about 2.8 km, the length checked below;
        // their times are 60 s apart.
        db.addPoint(38.00, 23.70, 100.0, 1000L, 0, 0);
        db.addPoint(38.01, 23.71, 150.0, 61000L, 0, 1.4);
        db.addPoint(38.02, 23.72, 200.0, 121000L, 0, 2.8);
        // The points added so far are expected to become the one track that readTracks returns
        // next.
        db.saveTrackLog("Hymettus", 1, true, true);

        List<Track> tracks = db.readTracks(1, new TrackSortOptions());
        assertEquals(1, tracks.size());
        Track t = tracks.get(0);
        // length is in metres, so dividing by 1000 compares kilometres with a 0.1 km margin.
        assertEquals(2.8, t.length / 1000, 0.1);
        assertEquals(3, db.getTrackPoints(t.id).size());
        // An id that no track has must give an empty list, not null or an exception.
        assertTrue(db.getTrackPoints(-1).isEmpty());
        // North is the largest latitude of the points (38.02) and west the smallest longitude
        // (23.70).
        BoundingBox extents = db.getTrackExtents(t.id);
        assertEquals(38.02, extents.getLatNorth(), 0.001);
        assertEquals(23.70, extents.getLonWest(), 0.001);

        // The box from 38.005, 23.705 to 38.1, 23.8 holds only the second and third points, so a
        // track lying partly inside must still be found.
        assertEquals(Collections.singletonList(t.id), db.getTracksInBox(38.005, 23.705, 38.1, 23.8));
        assertTrue(db.getTracksInBox(40.0, 22.0, 40.1, 22.1).isEmpty());
    }

    @Test
    public void aVersion1FileIsMigratedOnOpen() {
        TrackLogDatabase db = TrackLogDatabase.getInstance(RuntimeEnvironment.getApplication());
        // a file from version 1: no waypoint name index and no norm_name column
        SQLiteDatabase v1 = db.getWritableDatabase();
        // The three waypoint triggers go together with wpts_index, so the file keeps neither the
        // index nor anything that writes to it.
        for (String t : new String[]{"insert", "delete", "update"})
            v1.execSQL("DROP TRIGGER after_wpts_" + t);
        v1.execSQL("DROP TABLE wpts_index");
        v1.execSQL("ALTER TABLE waypoints DROP COLUMN norm_name");
        // The version is lowered in both places it is kept, the metadata row and SQLite's
        // user_version.
        v1.execSQL("UPDATE metadata SET value = 1 WHERE key = 'version'");
        v1.setVersion(1);
        // Closing makes the next call reopen the file, which is where the migration is expected to
        // run.
        db.close();

        // A waypoint write, which uses the version 2 waypoint schema, must succeed with a positive
        // id.
        assertTrue(db.addWayPoint(38.0, 23.7, null, null, "Κορυφή", null, null) > 0);
        assertEquals(2, db.getVersion(db.getReadableDatabase()));
    }

    @Test
    public void restoresTheTracksOfABackupFile() throws Exception {
        TrackLogDatabase db = TrackLogDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.addPoint(38.17, 23.72, 900.0, 1000L, 0, 0);
        db.addPoint(38.18, 23.73, 1000.0, 61000L, 0, 1.4);
        db.saveTrackLog("Parnitha", 1, true, true);
        File backup = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tracklog.sqlite");
        // Closed before copying, so the copy is taken from a file the database is no longer
        // writing to.
        db.close();
        Files.copy(new File(Application.getPreferedStorageFolder(), "tracklog.sqlite").toPath(), backup.toPath());
        // Deleted after the copy, so only the backup still has the track.
        db.deleteTracks(Collections.singletonList(db.readTracks(1, new TrackSortOptions()).get(0).id));

        // Restoring the same backup twice must leave one track, not two: restore is expected to
        // replace the tracks, not add to them.
        assertTrue(db.restore(backup));
        assertTrue(db.restore(backup));
        List<Track> tracks = db.readTracks(1, new TrackSortOptions());
        assertEquals(1, tracks.size());
        assertEquals("Parnitha", tracks.get(0).name);
    }
}
