/*
 * Offers two ways to share one point of interest: as a plain text message with a map link, or as a
 * KML file written to the app's Exports folder. newInstance packs the coordinates as Gson JSON
 * along with the name and description, and onCreateDialog unpacks them and wires the two rows of a
 * custom layout. Text sharing goes through an ACTION_SEND chooser; file sharing first calls
 * createKML and hands the file to FileUtil.sendFile. Both paths close the dialog once the share
 * has been started.
 */
package com.misanix.hellaspath.map.features;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;
import org.xmlpull.v1.XmlSerializer;

/* A Dialog for sharing a POI as text or as a KML file */

public class SharePOIDialog extends DialogFragment {
    static final String ARG_NAME = "name"  ;
    static final String ARG_COORDS = "coords" ;
    static final String ARG_DESC = "desc" ;

    /**
     * One shared Gson both writes the GeoPoint into the arguments and reads it back, so both sides
     * use the same JSON form.
     */
    static Gson gson = new GsonBuilder().create() ;


    public static SharePOIDialog newInstance(GeoPoint c, String name, String desc) {
        SharePOIDialog f = new SharePOIDialog();

        Bundle args = new Bundle();
        // The point is stored as a JSON string and rebuilt with fromJson in onCreateDialog.
        args.putString(ARG_COORDS, gson.toJson(c));

        args.putString(ARG_NAME, name);
        args.putString(ARG_DESC, desc);
        f.setArguments(args);
        return f;
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator and %f gives six decimals, so "Summit" at
     * 37.9715, 23.7267 yields "Summit", a newline, then the link ending in ?q=37.971500,23.726700.
     * A null name becomes the text "null" through string concatenation.
     */
    static String makePOIText(GeoPoint coords, String name) {

        return name + "\n" + String.format(Locale.ROOT, "https://maps.google.com/?q=%f,%f",
                coords.getLatitude(), coords.getLongitude()) ;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(),
                R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog);


        Bundle args = getArguments();
        final GeoPoint coords = gson.fromJson(args.getString(ARG_COORDS), GeoPoint.class) ;
        final String name = args.getString(ARG_NAME) ;
        final String desc = args.getString(ARG_DESC) ;

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share_poi, null);

        LinearLayout shareText = contentView.findViewById(R.id.share_text) ;
        LinearLayout shareFile = contentView.findViewById(R.id.share_file) ;

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent poiIntent = new Intent() ;

                poiIntent.setAction(Intent.ACTION_SEND);
                poiIntent .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_place, name));
                poiIntent .putExtra(Intent.EXTRA_TEXT, makePOIText(coords, name));
                poiIntent.setType("text/plain");
                // A null chooser title lets the system use its default heading.
                Intent chooser = Intent.createChooser(poiIntent, null);
                startActivity(chooser);

                dismiss() ;
             }
        });

        // createKML returns null when writing fails; in that case a toast is shown and the dialog
        // stays open, so text sharing can still be chosen.
        shareFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                File dstFile = createKML(coords, name, desc) ;
                if ( dstFile == null ) {
                    Toast.makeText(getActivity(), R.string.cannot_create_file, Toast.LENGTH_SHORT).show();
                    return ;
                }

                FileUtil.sendFile(getContext(), dstFile, "application/vnd.google-earth.kml+xml", getString(R.string.sharing_place, name));

                dismiss() ;
            }
        });

        builder.setView(contentView) ;



        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        builder.setTitle(R.string.share);

        return builder.create();
    }


    /**
     * Writes a KML document with a single Placemark and returns the file, or null if writing
     * throws. The name serves as both file name and Placemark name, and a null or empty name falls
     * back to export-poi for both.
     */
    private File createKML(GeoPoint coords, String name, String desc) {
        File exportFolder = new File(Application.getDataFolder(getContext()), "Exports") ;
        if (!exportFolder.exists()) {
            exportFolder.mkdirs();
        }

        String baseName = TextUtils.isEmpty(name) ? "export-poi" : name ;
        FileOutputStream os = null ;
        File dstFile = null ;
        try {
            XmlSerializer serializer = Xml.newSerializer();

            String newName = baseName + ".kml";
            dstFile = new File(exportFolder, newName) ;

            int suffix = 1 ;
            // Picks the first free name: if "Peak.kml" exists it tries "Peak-001.kml", then
            // "Peak-002.kml" and so on, so an existing export is not overwritten.
            while (dstFile.exists()) {
                newName = baseName + String.format(Locale.ROOT, "-%03d", suffix) + ".kml" ;
                dstFile = new File(exportFolder, newName) ;
                suffix++ ;
            }

            os = new FileOutputStream(dstFile);
            serializer.setOutput(os, "UTF-8");

            // Writes the XML declaration with standalone set to true; indentation only changes the
            // layout of the output, not its content.
            serializer.startDocument(null, Boolean.valueOf(true));
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

            serializer.startTag(null, "kml");
            // Declares the KML 2.2 namespace on the root element so that all elements below it
            // belong to that namespace.
            serializer.attribute(null, "xmlns", "http://www.opengis.net/kml/2.2");


            serializer.startTag(null, "Placemark");

            serializer.startTag(null, "name");
            serializer.text(baseName) ;
            serializer.endTag(null, "name") ;
            if ( !TextUtils.isEmpty(desc) ) {
                serializer.startTag(null, "description");
                // The description goes into a CDATA section, so characters such as < and & are
                // written as given rather than escaped; the element is left out entirely when the
                // description is empty.
                serializer.cdsect(desc) ;
                serializer.endTag(null, "description") ;
            }

            serializer.startTag(null, "Point");
            serializer.startTag(null, "coordinates");

            // KML orders coordinates as longitude, latitude, altitude, so latitude 37.9715 and
            // longitude 23.7267 are written as "23.726700,37.971500,0".
            serializer.text(String.format(Locale.ROOT, "%f,%f,0", coords.getLongitude(), coords.getLatitude())) ;

            serializer.endTag(null, "coordinates") ;

            serializer.endTag(null, "Point") ;

            serializer.endTag(null, "Placemark") ;

            serializer.endTag(null, "kml");

            serializer.endDocument();
        }
        catch(IOException e) {
            e.printStackTrace() ;
            return null ;
        }
        finally {
            // The stream is closed whether or not writing succeeded; an error while closing is
            // ignored so it cannot change the returned result.
            if ( os != null )
                try {
                    os.close();
                } catch (IOException ex) {
                    // ignore
                }
        }

        return dstFile ;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        getTargetFragment();
    }



}
