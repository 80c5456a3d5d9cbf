/*
 * Discovers map themes in two folders under the app's external files directory, remote then
 * imported, and returns them as one list. Each subfolder becomes a theme either from its
 * metadata.json parsed with Gson, or, when that file is absent, from an XML file whose root
 * element is rendertheme. getInstance creates the shared instance on first use.
 */
package com.misanix.hellaspath.model;

import android.content.Context;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.misanix.hellaspath.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeManager {

    static ThemeManager instance;

    public static ThemeManager getInstance() {
        if ( instance == null ) instance = new ThemeManager();
        return instance;
    }

    ThemeManager(){

    }

    public List<InstalledMapTheme> getInstalled(Context context){
        List<InstalledMapTheme> tlist = loadInstalled(context);
        List<InstalledMapTheme> ulist = loadUploaded(context);
        // Remote themes come first, so findTheme returns a remote theme before an imported one
        // with the same id.
        tlist.addAll(ulist);
        return tlist;
    }

    private List<InstalledMapTheme> loadInstalled(Context context) {

        File dir = new File(context.getExternalFilesDir(null), "themes/remote/");

        return new ArrayList<>(discoverThemes(context, dir));

    }


    private List<InstalledMapTheme> loadUploaded(Context context) {

        File dir = new File(context.getExternalFilesDir(null), "themes/imported/");

        return new ArrayList<>(discoverThemes(context, dir));

    }

    static Gson gson = new GsonBuilder().create();


    /**
     * Returns an empty list when listFiles gives null for a missing or unreadable folder. Only
     * subfolders are considered; plain files at this level are ignored.
     */
    private List<InstalledMapTheme> discoverThemes(Context context, File baseDir){
        List<InstalledMapTheme> themes = new ArrayList<>();

        File[] files = baseDir.listFiles();
        if ( files == null ) return themes;

        for( File file : files ) {
            if ( file.isDirectory() ) {
                // metadata.json takes priority: if it exists, the XML files are not scanned, even
                // when parsing it fails.
                File desc = new File(file, "metadata.json");
                if ( desc.exists() ) {
                    try {
                        JsonReader reader = new JsonReader(new FileReader(desc));
                        // Gson returns null for an empty file, and such folders are skipped.
                        // Malformed JSON throws JsonSyntaxException, and such folders are skipped.
                        InstalledMapTheme theme = gson.fromJson(reader, InstalledMapTheme.class);

                        if ( theme != null ) {
                            // A missing id falls back to the folder name, so folder "topo" gives
                            // "theme-topo".
                            theme.themeFolder = file.getAbsolutePath();
                            if ( theme.id == null )
                                theme.id = "theme-" + file.getName();
                            themes.add(theme);
                        }
                    }
                    catch (FileNotFoundException ex) {ex.printStackTrace(); }
                    catch (JsonSyntaxException ex) {ex.printStackTrace(); }
                } else {
                    // Keeps only ".xml" files whose root tag is rendertheme, and each candidate is
                    // opened and parsed to check.
                    File[] rfiles = file.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".xml") && isMapsforgeTheme(new File(dir, name));
                        }
                    });

                    if ( rfiles != null ){

                        File rf = null;
                        for(File f : rfiles ){
                            // Prefers a file named after its folder, such as "hiking.xml" in
                            // folder "hiking"; otherwise it takes the first match in listFiles
                            // order.
                            if ( f.getName().equals(file.getName() + ".xml" )) {
                                rf = f;
                                break;
                            }
                        }

                        if ( rf == null && rfiles.length > 0)
                            rf = rfiles[0];

                        if ( rf != null ) {
                            InstalledMapTheme theme = new InstalledMapTheme();
                            // themeUrl holds just the file name, relative to themeFolder.
                            theme.id = "user-theme-" + file.getName();
                            theme.themeUrl = rf.getName();
                            theme.themeFolder = file.getAbsolutePath();
                            theme.title = file.getName();
                            theme.description = context.getString(R.string.user_theme);
                            themes.add(theme);
                        }
                    }
                }
            }
        }

        return themes;
    }

    /**
     * Reads only up to the first tag and returns true only if that root start tag is rendertheme.
     * Any open, parse or read error gives false. The stream is closed in finally, and errors from
     * closing are ignored.
     */
    private boolean isMapsforgeTheme(File file) {

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, the tag name is matched exactly as written in the
            // file.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the file.
            parser.setInput(is, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "rendertheme" );
        } catch ( FileNotFoundException e ) { return false; }
        catch ( XmlPullParserException e ) { return false; }
        catch ( IOException e ) { return false; }
        finally {
            try {
                if ( is != null ) is.close();
            } catch (IOException e) {}
        }
        return true;
    }

    /**
     * Linear scan that returns the first theme with a matching id, or null. Themes from
     * discoverThemes always have a non-null id, so a null id argument simply returns null.
     */
    static public InstalledMapTheme findTheme(List<InstalledMapTheme> installedThemes, String id){
        for( InstalledMapTheme theme: installedThemes ) {
            if ( theme.id.equals(id) ) return theme;
        }

        return null ;
    }
}
