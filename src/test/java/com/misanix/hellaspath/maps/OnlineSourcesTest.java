/*
 * Drives the online tab of BrowseMapsActivity against a local server from DataServerStandIn, which
 * serves a WMS GetCapabilities document at wms and a plain text page at page. setUp selects the
 * second tab and lays out the window so the tab's fragment has a view. Each test opens an add
 * dialog from the tab's floating button, fills fields through their TextInputLayouts and presses
 * the positive button. Results are checked in user-maps.xml, the tab's list, TileSourceDirectory,
 * the current map preference and Robolectric's latest toast.
 */
package com.misanix.hellaspath.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.downloads.DataServerStandIn;
import com.misanix.hellaspath.map.layers.TMSLayerDialog;
import com.misanix.hellaspath.map.layers.WMSLayerDialog;
import com.misanix.hellaspath.preferences.AppPreferences;
import com.misanix.hellaspath.storage.TileSourceDirectory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * On the online tab of BrowseMapsActivity a TMS source and a WMS source (its layers read from
 * the stand-in server's GetCapabilities) are added; they are kept in user-maps.xml and offered in
 * the map list. A URL that is not a WMS server is reported.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSourcesTest {

    /**
     * Rebuilt in setUp for every test and stopped in tearDown.
     */
    private DataServerStandIn server;
    /**
     * Created fresh per test; the helpers below search its fragments.
     */
    private BrowseMapsActivity browse;

    @Before
    public void setUp() throws Exception {
        server = DataServerStandIn.start();
        // The capabilities offer one layer, topo titled Topography, and a GetMap URL ending in
        // map?, which the first test later expects in the saved XML.
        server.put("wms", ("<?xml version=\"1.0\"?><WMS_Capabilities version=\"1.3.0\"><Service><Name>WMS</Name></Service>"
                + "<Capability><Request><GetMap><Format>image/png</Format><DCPType><HTTP><Get><OnlineResource xlink:href=\""
                + server.url() + "map?\"/></Get></HTTP></DCPType></GetMap></Request>"
                + "<Layer><Name>topo</Name><Title>Topography</Title><CRS>EPSG:3857</CRS></Layer></Capability></WMS_Capabilities>")
                .getBytes(StandardCharsets.UTF_8));
        server.put("page", "Not a map server".getBytes(StandardCharsets.UTF_8));
        browse = Robolectric.buildActivity(BrowseMapsActivity.class).setup().get();
        TabLayout tabs = browse.findViewById(R.id.tab_layout);
        // Index 1 is the online tab; layout then gives its fragment a measured view before the fab
        // is clicked.
        tabs.getTabAt(1).select();
        layout();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tmsAndWmsSourcesAreAddedAndOffered() throws Exception {
        AlertDialog tms = addDialog(R.id.tms_map, TMSLayerDialog.class);
        type(tms, R.id.name, "Trails");
        type(tms, R.id.url, "https://{s}.tiles.test/{z}/{x}/{y}.png");
        type(tms, R.id.parts, "a, b");
        type(tms, R.id.max_zoom, "17");
        tms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        AlertDialog wms = addDialog(R.id.wms_map, WMSLayerDialog.class);
        type(wms, R.id.name, "Topo");
        type(wms, R.id.get_cap_url, server.url() + "wms");
        // The layer fetch answers after the click, so awaitRow polls until the Topography row is
        // bound; clicking it selects the layer that the save needs.
        wms.findViewById(R.id.fetch_layers_btn).performClick();
        RecyclerView layers = wms.findViewById(R.id.layer_list);
        View layer = awaitRow(layers, "Topography");
        layer.performClick();
        idle();
        wms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The saved file must contain both sources: their names, the URL template, the layer name,
        // the GetMap URL and the format.
        String saved = new String(Files.readAllBytes(new File(Application.getDataFolder(browse), "user-maps.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.contains("Trails") && saved.contains("{s}.tiles.test") && saved.contains("Topo")
                && saved.contains("topo") && saved.contains(server.url() + "map?") && saved.contains("image/png"));

        // both are offered in the list and in the directory the map view reads
        RecyclerView list = onlineFragment().requireView().findViewById(R.id.online_map_list);
        awaitRow(list, "Trails");
        View topo = awaitRow(list, "Topo");
        List<String> titles = new ArrayList<>();
        for (Iterator<?> it = TileSourceDirectory.getInstance(browse).getUserSourceIterator(); it.hasNext(); )
            titles.add(((TileSourceDirectory.SourceDefinition) it.next()).title);
        // The directory lists the user sources in the order they were added.
        assertEquals(List.of("Trails", "Topo"), titles);

        topo.performClick();
        idle();
        String chosen = AppPreferences.getInstance().mapDisplay.getCurrentMapId();
        // Clicking a row stores an id in the current map preference; the test checks that this id
        // resolves back to the Topo definition.
        assertEquals("Topo", TileSourceDirectory.getInstance(browse).getTileSourceDefinition(chosen).title);
    }

    @Test
    public void urlThatIsNotWmsIsReported() throws Exception {
        AlertDialog wms = addDialog(R.id.wms_map, WMSLayerDialog.class);
        type(wms, R.id.name, "Page");
        type(wms, R.id.get_cap_url, server.url() + "page");
        wms.findViewById(R.id.fetch_layers_btn).performClick();

        // Polls up to 10 seconds for any toast, since the fetch reports after the click; its text
        // must be the invalid layers message.
        long deadline = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(browse.getString(R.string.invalid_wms_layers), ShadowToast.getTextOfLatestToast());

        // without a layer the source is not added
        wms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(browse.getString(R.string.select_wms_layer), ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the save is refused.
        assertTrue(wms.isShowing());
    }

    /**
     * Opens the tab's add menu and clicks item in AddOnlineMapMenuDialog. It then returns the
     * AlertDialog of the first fragment of the requested type, or fails if none was added.
     */
    private AlertDialog addDialog(int item, Class<? extends DialogFragment> type) {
        onlineFragment().requireView().findViewById(R.id.fab).performClick();
        idle();
        for (Fragment f : browse.getSupportFragmentManager().getFragments())
            if (f instanceof AddOnlineMapMenuDialog) f.requireView().findViewById(item).performClick();
        idle();
        for (Fragment f : browse.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return (AlertDialog) ((DialogFragment) f).getDialog();
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Fragment onlineFragment() {
        for (Fragment f : browse.getSupportFragmentManager().getFragments())
            if (f instanceof OnlineMapsFragment) return f;
        throw new AssertionError("no online maps tab");
    }

    /**
     * The fields are TextInputLayouts, so the text goes into their inner EditText.
     */
    private static void type(AlertDialog dialog, int field, String text) {
        ((TextInputLayout) dialog.findViewById(field)).getEditText().setText(text);
    }

    /**
     * Serves two lists: the dialog's layer list, whose rows use title, and the tab's map list,
     * whose rows use map_title; the id check picks the right view. The 4000-pixel height leaves
     * room for more rows, and rows without that view are skipped.
     */
    private static View awaitRow(RecyclerView rv, String title) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 4000);
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView t = rv.getChildAt(i).findViewById(rv.getId() == R.id.layer_list ? R.id.title : R.id.map_title);
                if (t != null && title.contentEquals(t.getText())) return rv.getChildAt(i);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Measures and lays out the whole window at 1080 by 1920 between two looper runs, so the tab
     * views exist and any work queued by the layout is run.
     */
    private void layout() {
        idle();
        View root = browse.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        idle();
    }

    /**
     * Runs all tasks queued on the main looper so UI work triggered by a click finishes before the
     * next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
