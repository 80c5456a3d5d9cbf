/*
 * Runs the catalogue's track and folder actions end to end against TrackLogDatabase. Two copies of
 * ImportTracksTest.GPX are imported as alpha and beta into folder id 2, and the catalogue is
 * opened on that folder through the shared openTrackList helper. Each action is performed as a
 * user would do it: a row's actions button, then an item of TrackContextMenu, then the dialog it
 * opens and that dialog's positive button. The result is then checked in the database, and for
 * renames in the list as well. Because list updates and database writes may land later, the list
 * is re-laid out and polled through waitForRow and waitFor.
 */
package com.misanix.hellaspath.catalog;

import static com.misanix.hellaspath.catalog.ImportTracksTest.idle;
import static com.misanix.hellaspath.catalog.ImportTracksTest.openTrackList;
import static com.misanix.hellaspath.catalog.ImportTracksTest.track;
import static com.misanix.hellaspath.catalog.ImportTracksTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.storage.GPXImporter;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The catalogue opened from the navigation menu: open a folder, new folder, rename, line
 * style, visibility, move, sort, delete and zoom to a track.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Test
    public void catalogueActionsChangeTracklogDatabase() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        TrackLogDatabase db = TrackLogDatabase.getInstance(map);
        // The same GPX is imported twice under different names, so alpha and beta have identical
        // points and one waypoint each.
        for (String name : new String[]{"alpha", "beta"})
            db.importTrackContainer(GPXImporter.getInstance().read(new ByteArrayInputStream(
                    ImportTracksTest.GPX.getBytes(StandardCharsets.UTF_8))), name, 2, false);
        long alpha = track(db, 2, "alpha").id, beta = track(db, 2, "beta").id;

        Fragment list = openTrackList(map);
        FragmentManager fm = list.getParentFragmentManager();
        RecyclerView rows = list.requireView().findViewById(R.id.track_list);
        // Opens folder 2 from its row, which shows the folder's name; waiting for alpha confirms
        // the folder's contents have loaded.
        waitForRow(rows, db.getFolderName(2)).performClick();
        waitForRow(rows, "alpha");

        // new folder inside the open folder
        list.requireView().findViewById(R.id.fab).performClick();
        idle();
        ((DialogFragment) fm.findFragmentByTag("catalog_add_request")).requireDialog().findViewById(R.id.create_folder_action).performClick();
        idle();
        AlertDialog newFolder = dialog(fm, NewFolderDialog.class);
        ((EditText) newFolder.findViewById(R.id.folder_name)).setText("Summer");
        newFolder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRow(rows, "Summer");
        // Stays -1 if no folder named Summer is found under folder 2, in which case the later
        // reads of the Summer folder find nothing and their assertions fail.
        long summer = -1;
        for (Folder f : db.readFolders(2, new TrackSortOptions())) if (f.name.equals("Summer")) summer = f.id;

        // rename alpha
        trackAction(rows, fm, "alpha", R.id.action_track_rename);
        AlertDialog rename = dialog(fm, RenameTrackDialog.class);
        ((EditText) rename.findViewById(R.id.track_name)).setText("Alpha peak");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRow(rows, "Alpha peak");
        // The rename is checked in the database as well as in the row text.
        assertEquals("Alpha peak", db.getTrackName(alpha));

        // line style: add direction arrows
        assertNull(db.getTrackLineStyle(alpha).arrow);
        trackAction(rows, fm, "Alpha peak", R.id.action_track_line_style);
        AlertDialog style = dialog(fm, LineStyleDialog.class);
        ((CheckBox) style.findViewById(R.id.arrow_show)).setChecked(true);
        style.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(db.getTrackLineStyle(alpha).arrow);

        // visibility
        ((CheckBox) waitForRow(rows, "beta").findViewById(R.id.track_display_btn)).setChecked(false);
        waitFor(() -> !track(db, 2, "beta").visible);

        // move alpha into the new folder
        trackAction(rows, fm, "Alpha peak", R.id.action_track_move);
        AlertDialog move = dialog(fm, MoveTracksDialog.class);
        android.os.Bundle picked = new android.os.Bundle();
        picked.putLong("id", summer);
        // The id under key "id" is the destination folder MoveTracksDialog reads.
        fm.setFragmentResult("folder_selection_request", picked);   // as TrackFolderSelectionDialog answers
        move.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Folder 2 keeps only beta once alpha has moved, and Summer then holds alpha alone.
        waitFor(() -> db.readTracks(2, new TrackSortOptions()).size() == 1);
        assertEquals(alpha, db.readTracks(summer, new TrackSortOptions()).get(0).id);

        // sort by name
        ((Toolbar) map.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_sort, 0);
        idle();
        DialogFragment sort = null;
        for (Fragment f : map.getSupportFragmentManager().getFragments()) if (f instanceof TracksSortDialog) sort = (DialogFragment) f;
        sort.requireView().findViewById(R.id.sort_by_name).performClick();
        idle();
        // Tapping "by name" stores sortBy 0 in the default shared preferences, where
        // TrackSortOptions reads it back.
        assertEquals(0, TrackSortOptions.readFromPreferences(androidx.preference.PreferenceManager.getDefaultSharedPreferences(map)).sortBy);

        // grouped by duration: beta has no times, so no duration, and is listed all the same
        ((Toolbar) map.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_sort, 0);
        idle();
        for (Fragment f : map.getSupportFragmentManager().getFragments()) if (f instanceof TracksSortDialog) sort = (DialogFragment) f;
        ((CheckBox) sort.requireView().findViewById(R.id.group_items)).setChecked(true);
        sort.requireView().findViewById(R.id.sort_by_duration).performClick();
        idle();
        waitForRow(rows, "beta");

        // delete beta
        trackAction(rows, fm, "beta", R.id.action_track_delete);
        dialog(fm, DeleteTracksDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> db.readTracks(2, new TrackSortOptions()).isEmpty());
        assertEquals(1, db.readTracks(summer, new TrackSortOptions()).size());

        // zoom to: the catalogue closes and the map shows the track
        waitForRow(rows, "Summer").performClick();
        trackAction(rows, fm, "Alpha peak", R.id.action_zoom_map);
        // Zooming removes the catalogue from fragment_container.
        assertNull(map.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // The map fits the track's box on its next draw, so a pre-draw pass is dispatched by hand.
        map.mapView.getViewTreeObserver().dispatchOnPreDraw();
        idle();
        GeoPoint c = map.mapView.getProjection().getCurrentCenter();
        // The expected centre is the middle of the track's box: latitudes 39.1 to 39.12 give 39.11
        // and longitudes 21.1 to 21.12 give 21.11, within 0.005°.
        assertEquals(39.11, c.getLatitude(), 0.005);
        assertEquals(21.11, c.getLongitude(), 0.005);
        // Zooming to a track also shows it on the map.
        assertTrue(track(db, summer, "Alpha peak").visible);
    }

    /** The track row's actions button, then an item of TrackContextMenu. */
    private static void trackAction(RecyclerView rows, FragmentManager fm, String name, int action) {
        waitForRow(rows, name).findViewById(R.id.track_actions_btn).performClick();
        idle();
        // The context menu is found by its REQUEST_KEY tag, which it also uses as its fragment
        // tag.
        fm.findFragmentByTag(TrackContextMenu.REQUEST_KEY).requireView().findViewById(action).performClick();
        idle();
    }

    /**
     * Scans from the newest fragment backwards so the most recently added dialog of that type is
     * used; throws AssertionError if there is none, and assumes the dialog is an AlertDialog.
     */
    private static AlertDialog dialog(FragmentManager fm, Class<? extends DialogFragment> type) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--)
            if (type.isInstance(fragments.get(i))) return (AlertDialog) ((DialogFragment) fragments.get(i)).requireDialog();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list row showing the text, once the list has loaded it. */
    public static View waitForRow(RecyclerView rows, String text) {
        // A one-element array lets the lambda hand out the row it found, since it cannot assign a
        // local variable.
        View[] row = new View[1];
        waitFor(() -> {
            // Measuring and laying out at 1080x1920 on each poll makes the RecyclerView bind rows
            // for its current data; only rows that fit in that height become children.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            for (int i = 0; i < rows.getChildCount(); i++)
                if (hasText(rows.getChildAt(i), text)) return (row[0] = rows.getChildAt(i)) != null;
            return false;
        });
        return row[0];
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given string; partial matches
     * do not count.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
