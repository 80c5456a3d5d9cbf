/*
 * Finds map render themes stored under the app's external files folder, reading the remote folder
 * before the imported one and returning both in that order. Each subdirectory is a theme. One with
 * metadata.json is read with Gson; one without it becomes a user theme if it holds an XML file
 * whose root element is rendertheme. A folder with neither, or with unparsable JSON, is skipped,
 * and findTheme picks a theme out of such a list by id.
 */
package com.misanix.hellaspath.storage;

import android.content.Context;
import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.InstalledMapTheme;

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
    /**
     * Created on the first getInstance call; the Gson instance is shared by all lookups.
     */
    static ThemeManager instance ;

    static Gson gson = new GsonBuilder().create() ;

    public static ThemeManager getInstance() {
        if (instance == null) instance = new ThemeManager();

        return instance ;
    }

    ThemeManager() {
    }

    public List<InstalledMapTheme> getInstalled(Context context) {

        List<InstalledMapTheme> localThemes = loadInstalled(context);

        localThemes.addAll(loadUploaded(context));

        return localThemes ;
    }

    private List<InstalledMapTheme> loadInstalled(Context context) {

        File themeFolder = new File(context.getExternalFilesDir(null), "themes/remote/");

        return new ArrayList<>(discoverThemes(context, themeFolder)) ;
    }

    private List<InstalledMapTheme> loadUploaded(Context context) {

        File themeFolder = new File(context.getExternalFilesDir(null), "themes/imported/");

        return new ArrayList<>(discoverThemes(context, themeFolder)) ;
    }

    private List<InstalledMapTheme> discoverThemes(Context context, File themeFolder) {
        List<InstalledMapTheme> themes = new ArrayList<>();
        // listFiles gives null when the folder is missing or unreadable, which leaves the result
        // empty.
        File[] themeList = themeFolder.listFiles() ;
        if ( themeList != null ) {
            for (File theme : themeList) {
                if (theme.isDirectory()) {
                    File metaFile = new File(theme, "metadata.json") ;
                    if ( metaFile.exists() ) {
                        try {
                            JsonReader reader = new JsonReader(new FileReader(metaFile));
                            InstalledMapTheme thm = gson.fromJson(reader, InstalledMapTheme.class);
                            if ( thm != null ) {
                                // themeFolder is always set from the directory, replacing any
                                // value read from JSON, and a missing id defaults from the folder
                                // name: folder alps gives theme-alps.
                                thm.themeFolder = theme.getAbsolutePath();
                                if ( thm.id == null ) thm.id = "theme-" + theme.getName() ;

                                themes.add(thm);
                            }
                        } catch (FileNotFoundException | JsonParseException e) {
                            // A metadata file that fails to parse drops that theme without trying
                            // the XML route.
                            e.printStackTrace();
                        }
                    } else {

                        // Each .xml file is opened to check its root element, so other XML files
                        // are left out.
                        File [] xmlFileList = theme.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.endsWith(".xml") && isMapsforgeTheme(new File(dir, name)) ;
                            }
                        }) ;

                        if ( xmlFileList != null ) {
                            File masterFile = null ;
                            // Prefers the XML file named after its folder, such as alps/alps.xml;
                            // otherwise the first match in listFiles order, which the platform
                            // does not guarantee.
                            for(File f: xmlFileList) {
                                if ( f.getName().equals(theme.getName() + ".xml") )
                                {
                                    masterFile = f ;
                                    break ;
                                }
                            }

                            if ( masterFile == null && xmlFileList.length > 0 )
                                masterFile = xmlFileList[0] ;

                            if ( masterFile != null ) {

                                InstalledMapTheme thm = new InstalledMapTheme() ;
                                // The id prefix differs from the JSON case, e.g. folder alps gives
                                // user-theme-alps, and themeUrl holds only the file name, relative
                                // to themeFolder.
                                thm.id = "user-theme-" + theme.getName() ;
                                thm.themeUrl = masterFile.getName() ;
                                thm.themeFolder = theme.getAbsolutePath() ;
                                thm.title = theme.getName() ;
                                thm.description = context.getString(R.string.user_theme);
                                themes.add(thm);
                            }
                        }
                    }
                }

            }
        }

        return themes ;
    }


    /**
     * nextTag skips the XML declaration, comments and whitespace to reach the first start tag, and
     * require throws unless its name is rendertheme; any open, read or parse error also gives
     * false.
     */
    private boolean isMapsforgeTheme(File themeFile) {
        FileInputStream themeInputStream = null;

        try {
            themeInputStream = new FileInputStream(themeFile);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            pullParser.setInput(themeInputStream, null);
            pullParser.nextTag();
            pullParser.require(XmlPullParser.START_TAG, null, "rendertheme");
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (XmlPullParserException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (themeInputStream != null) {
                try {
                    themeInputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Linear search returning the first theme with that id, or null when none matches or themeId
     * is null; lists from getInstalled always carry an id, since both discovery paths set one.
     */
    public static InstalledMapTheme findTheme(List<InstalledMapTheme> themes, String themeId) {
        for( InstalledMapTheme theme: themes ) {
            if ( theme.id.equals(themeId) )
                return theme ;
        }

        return null ;
    }
}
