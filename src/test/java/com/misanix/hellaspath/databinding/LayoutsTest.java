package com.misanix.hellaspath.databinding;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout inflates under the app's theme, and every view binding binds its layout: a bound id
 * that the layout lacks, or a view of another type than the binding's field, fails here.
 *
 * The layouts' custom views expect the map screen as their context (MapFeatureView and the other
 * sheets cast it to MapActivity), so they are inflated with MapActivity's inflater, as the app
 * does. A layout that holds a fragment tag needs a running activity's fragment manager, so those
 * are inflated in a started one.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    private static final File LAYOUTS = new File("src/main/res/layout");

    private Activity map;
    private Activity running;

    @Before
    public void setUp() {
        AndroidGraphicFactory.createInstance(RuntimeEnvironment.getApplication());
        // Attached but not created: the map screen's views need it only as their context. The app
        // theme and AppCompat's view factory are set up as AppCompatActivity.onCreate does.
        MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class).get();
        mapActivity.setTheme(R.style.AppTheme);
        mapActivity.getDelegate().installViewFactory();
        map = mapActivity;
        running = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void everyBindingBindsItsLayout() throws Exception {
        List<String> failures = new ArrayList<>();
        List<String> names = bindingClassNames();
        assertTrue("no binding classes found", names.size() > 190);

        for (String name : names) {
            Class<?> cls = Class.forName("com.misanix.hellaspath.databinding." + name);
            String layout = layoutName(name);
            try {
                ViewBinding binding = inflate(cls, inflaterFor(layout));
                if (binding.getRoot() == null)
                    failures.add(name + ": no root view");
                for (Field f : cls.getFields()) {
                    if (View.class.isAssignableFrom(f.getType()) && f.get(binding) == null)
                        failures.add(name + ": " + f.getName() + " is null");
                }
            } catch (InvocationTargetException e) {
                failures.add(name + " (" + layout + "): " + e.getCause());
            }
        }
        if (!failures.isEmpty())
            fail(failures.size() + " bindings do not meet their layouts:\n" + String.join("\n", failures));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failures = new ArrayList<>();
        TreeSet<String> names = new TreeSet<>();
        for (String file : LAYOUTS.list())
            if (file.endsWith(".xml"))
                names.add(file.substring(0, file.length() - 4));
        assertTrue("no layouts found in " + LAYOUTS.getAbsolutePath(), names.size() > 200);

        for (String name : names) {
            int id = R.layout.class.getField(name).getInt(null);
            try {
                // A <merge> layout is only ever inflated into its host view, a vertical LinearLayout
                // here as in the info views.
                LinearLayout parent = new LinearLayout(map);
                parent.setOrientation(LinearLayout.VERTICAL);
                View view = inflaterFor(name).inflate(id, parent, isMerge(name));
                if (view == null)
                    failures.add(name + ": nothing inflated");
            } catch (RuntimeException e) {
                failures.add(name + ": " + e + (e.getCause() != null ? " / " + e.getCause() : ""));
            }
        }
        if (!failures.isEmpty())
            fail(failures.size() + " layouts do not inflate:\n" + String.join("\n", failures));
    }

    /** inflate(LayoutInflater), or for a <merge> layout inflate(LayoutInflater, ViewGroup). */
    private ViewBinding inflate(Class<?> cls, LayoutInflater inflater) throws Exception {
        try {
            Method m = cls.getMethod("inflate", LayoutInflater.class);
            return (ViewBinding) m.invoke(null, inflater);
        } catch (NoSuchMethodException merge) {
            Method m = cls.getMethod("inflate", LayoutInflater.class, ViewGroup.class);
            LinearLayout parent = new LinearLayout(map);
            parent.setOrientation(LinearLayout.VERTICAL);
            return (ViewBinding) m.invoke(null, inflater, parent);
        }
    }

    private LayoutInflater inflaterFor(String layout) throws Exception {
        return (read(layout).contains("<fragment") ? running : map).getLayoutInflater();
    }

    private static boolean isMerge(String layout) throws Exception {
        return read(layout).contains("<merge");
    }

    private static String read(String layout) throws Exception {
        return new String(Files.readAllBytes(new File(LAYOUTS, layout + ".xml").toPath()), StandardCharsets.UTF_8);
    }

    /** ActivityMapBinding -> activity_map, the name view binding derives the class from. */
    private static String layoutName(String bindingName) {
        String base = bindingName.substring(0, bindingName.length() - "Binding".length());
        return base.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }

    /** The generated binding classes, read from the folder the compiled classes sit in. */
    private static List<String> bindingClassNames() throws URISyntaxException {
        File dir = new File(LayoutsTest.class.getClassLoader()
                .getResource("com/misanix/hellaspath/databinding/ActivityMapBinding.class").toURI()).getParentFile();
        List<String> names = new ArrayList<>();
        for (String f : dir.list()) {
            if (f.endsWith("Binding.class")) {
                String name = f.substring(0, f.length() - ".class".length());
                try {
                    Class<?> c = Class.forName("com.misanix.hellaspath.databinding." + name);
                    if (ViewBinding.class.isAssignableFrom(c) && Modifier.isPublic(c.getModifiers()))
                        names.add(name);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        names.sort(null);
        return names;
    }
}
