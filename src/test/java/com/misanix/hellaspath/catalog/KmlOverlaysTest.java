/*
 * Drives the map screen under Robolectric through the overlay catalogue from start to finish. It
 * writes a KML file and a KMZ archive to the cache folder, opens the catalogue through the
 * navigation menu's fragment result, and imports each file through the add button and a faked
 * picker result. It then checks what OverlayDatabase stored, renames and deletes the KMZ overlay
 * through its row menu and dialogs, and returns to the map to tap the KML placemark until its
 * feature view opens. The find, idle and waitFor helpers come from UserPOIsTest, and every UI step
 * is followed by idling the main looper so posted work has run before the next check.
 */
package com.misanix.hellaspath.catalog;

import static com.misanix.hellaspath.catalog.UserPOIsTest.find;
import static com.misanix.hellaspath.catalog.UserPOIsTest.idle;
import static com.misanix.hellaspath.catalog.UserPOIsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.map.features.KmlFeatureView;
import com.misanix.hellaspath.storage.OverlayDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A KML and a KMZ imported in the
 * catalogue's overlay tab are stored, renamed and deleted there; the KML's placemark is drawn on the
 * map and a tap on it opens its feature view.
 */
@RunWith(RobolectricTestRunner.class)
public class KmlOverlaysTest {

    /**
     * Format template with three slots filled in order: the document name, the point placemark's
     * name and its longitude,latitude pair. KML puts longitude first, so "23.005,40.605" lands at
     * latitude 40.605. The second placemark is a fixed line, so each file holds one point and one
     * path.
     */
    static final String KML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
            + "<name>%s</name><Placemark><name>%s</name><description>water all year</description>"
            + "<Point><coordinates>%s,0</coordinates></Point></Placemark>"
            + "<Placemark><name>Path</name><LineString><coordinates>23.00,40.60 23.01,40.61</coordinates></LineString></Placemark>"
            + "</Document></kml>";

    @Test
    public void importShowTapEditDelete() throws Exception {
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        File kml = new File(map.getCacheDir(), "springs.kml");
        try (FileWriter w = new FileWriter(kml)) {
            w.write(String.format(KML, "Springs", "Kria Vrysi", "23.005,40.605"));
        }
        // The KMZ is a zip whose single entry doc.kml holds the same template, so both import
        // paths parse the same kind of content.
        File kmz = new File(map.getCacheDir(), "huts.kmz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(kmz))) {
            zip.putNextEntry(new ZipEntry("doc.kml"));
            zip.write(String.format(KML, "Huts", "Refuge", "22.30,40.08").getBytes(StandardCharsets.UTF_8));
        }

        Bundle menu = new Bundle();
        menu.putString("action", "catalog");
        // Posts the same result the navigation menu sends, which makes MapActivity push the
        // catalogue without going through the drawer UI.
        map.getSupportFragmentManager().setFragmentResult("navigation_menu_request", menu);
        idle();
        CatalogFragment catalog = find(map.getSupportFragmentManager(), CatalogFragment.class);
        // Page 2 is the overlay tab (UserPOIsTest opens page 1 for POIs); false skips the smooth
        // scroll so the page is set at once.
        catalog.pager.setCurrentItem(2, false);
        idle();
        OverlayListFragment overlays = find(catalog.getChildFragmentManager(), OverlayListFragment.class);
        OverlayListFragment.OverlaysAdapter adapter = (OverlayListFragment.OverlaysAdapter) overlays.binding.overlaysList.getAdapter();

        for (File file : new File[]{kml, kmz}) {
            overlays.binding.addOverlayBtn.performClick();
            ShadowActivity.IntentForResult pick = shadowOf(map).getNextStartedActivityForResult();
            // Hands the file's Uri to the pending picker request as if the user had chosen it,
            // which starts the import.
            shadowOf(map).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // The expected count is taken before waiting because the import finishes
            // asynchronously; each file must add exactly one row.
            int count = adapter.getItemCount() + 1;
            waitFor(() -> adapter.getItemCount() == count);
            assertEquals(map.getString(R.string.overlay_imported), ShadowToast.getTextOfLatestToast());
        }
        List<OverlayDatabase.OverlayDesc> stored = OverlayDatabase.getInstance(map).readAll();
        // Stored names come from the file names without extension, not from the Document name
        // inside, and rows are read back in import order.
        assertEquals("springs", stored.get(0).name);
        assertEquals("huts", stored.get(1).name);
        // The south edge of the huts box is 40.08, from the Refuge point at 22.30,40.08, which
        // lies below the path's 40.60 to 40.61.
        assertEquals(40.08, stored.get(1).box.getLatSouth(), 1e-6);

        // edit the KMZ's name, then delete it, from its row's menu
        long hutsId = stored.get(1).id;
        // Row 1 is the huts overlay; its actions button opens the OverlayContextMenu in the list
        // fragment's child manager.
        overlays.binding.overlaysList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.actions).performClick();
        idle();
        find(overlays.getChildFragmentManager(), OverlayContextMenu.class).getView().findViewById(R.id.action_edit).performClick();
        idle();
        AlertDialog edit = (AlertDialog) find(overlays.getChildFragmentManager(), EditOverlayDialog.class).getDialog();
        ((EditText) edit.findViewById(R.id.name)).setText("Mountain huts");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Mountain huts", OverlayDatabase.getInstance(map).readOverlay(hutsId, false).name);

        overlays.binding.overlaysList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.actions).performClick();
        idle();
        find(overlays.getChildFragmentManager(), OverlayContextMenu.class).getView().findViewById(R.id.action_delete).performClick();
        idle();
        // After the delete only the springs overlay remains, both in the database and in the
        // adapter.
        assertEquals(1, OverlayDatabase.getInstance(map).readAll().size());
        assertEquals(1, adapter.getItemCount());

        // back on the map, the KML is drawn and its placemark answers a tap
        map.getSupportFragmentManager().popBackStack();
        map.mapView.getController().setZoom(15.0);
        // GeoPoint takes latitude first, so this centres on the placemark written as
        // 23.005,40.605.
        map.mapView.getController().setCenter(new GeoPoint(40.605, 23.005));
        Bitmap bitmap = Bitmap.createBitmap(map.mapView.getWidth(), map.mapView.getHeight(), Bitmap.Config.ARGB_8888);
        // Converts the placemark's position to screen pixels under the zoom and centre just set;
        // the tap below is aimed from this point.
        Point p = map.mapView.getProjection().toPixels(new GeoPoint(40.605, 23.005), null);
        // Each attempt redraws the map first, since the overlay may load after the back stack
        // pops, and retries until the tap selects the feature.
        waitFor(() -> {
            map.mapView.draw(new Canvas(bitmap));
            long t = SystemClock.uptimeMillis();
            // The tap lands 10 pixels above the placemark's projected pixel, with down and up 50
            // ms apart.
            map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 10, 0));
            map.mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 10, 0));
            // Advancing the clock past the double-tap timeout lets the gesture handling treat the
            // touch as a confirmed single tap instead of waiting for a second one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
            return map.currentFeature instanceof KmlFeatureView;
        });
        TextView title = map.findViewById(R.id.kml_feature_view).findViewById(R.id.qr_title);
        // The feature view's title shows the placemark's name from the imported KML.
        assertEquals("Kria Vrysi", title.getText().toString());
    }
}
