/*
 * Shows one fixed WGS84 point in several notations: decimal degrees, degrees-minutes-seconds, and
 * projected X,Y in a coordinate system chosen from a spinner. newInstance stores latitude and
 * longitude in the arguments, and onCreateDialog reads them back and fills the decimal and DMS
 * lines once. The X,Y line is filled only from the spinner's selection callback, which calls
 * convertLatLon with the chosen EPSG code. setTextWithSpan writes each line with its label in
 * bold.
 */
package com.misanix.hellaspath.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.CoordDisplay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

public class CoordinatesDialog extends DialogFragment {


    /**
     * Spinner entry that pairs a display name with the EPSG code handed to proj4j; the
     * ArrayAdapter shows the name through toString.
     */
    public static class CoordinateSystem {

        public CoordinateSystem(String name, String code) {
            this.name = name ;
            this.epsgCode = code ;
        }

        private String name ;
        private String epsgCode ;

        public String getEpsgCode() {
            return epsgCode;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * One bold span shared by every line this dialog labels.
     */
    final StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);


    public static CoordinatesDialog newInstance(double lat, double lon) {

        CoordinatesDialog dialog = new CoordinatesDialog();


        Bundle args = new Bundle();

        args.putDouble("lat", lat);
        args.putDouble("lon", lon);

        dialog.setArguments(args);

        return dialog;

    }

    /**
     * Writes the label followed by the text and bolds only the characters from 0 to
     * label.length(). Example: "DEC: " plus "37.97000 23.72000" bolds the first five characters.
     */
    void setTextWithSpan(View view, int id, String label, String text) {

        TextView tv = view.findViewById(id) ;
        String value = label + text ;
        SpannableStringBuilder span = new SpannableStringBuilder(value);
        span.setSpan(boldStyle, 0, label.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tv.setText(span);
    }


    /**
     * Creates both reference systems and the transform afresh on every call. proj4j coordinates
     * are ordered x, y, so longitude goes in first and latitude second.
     */
    public ProjCoordinate convertLatLon(double lat, double lon, String csCodeStr){
        CRSFactory factory = new CRSFactory();
        CoordinateReferenceSystem wgs84 = factory.createFromName("EPSG:4326");
        CoordinateReferenceSystem targetCRS = factory.createFromName(csCodeStr);
        CoordinateTransformFactory transFactory = new CoordinateTransformFactory();
        CoordinateTransform trans = transFactory.createTransform(wgs84, targetCRS);
        ProjCoordinate result = new ProjCoordinate();
        trans.transform(new ProjCoordinate(lon, lat), result);
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(requireActivity());


        Bundle args = getArguments();

        double lat = args.getDouble("lat");
        double lon = args.getDouble("lon");


        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.coords_dialog, null);



        Spinner spinner = (Spinner) dialogView.findViewById(R.id.crs_spinner);



        final List<CoordinateSystem> crsList = new ArrayList<>();

        // Spinner order; the first entry is the one selected when the dialog opens.
        crsList.add(new CoordinateSystem("HGRS87 (Greek Grid)", "EPSG:2100"));
        crsList.add(new CoordinateSystem("HATT (Old Greek Grid)", "EPSG:6120"));
        crsList.add(new CoordinateSystem("ED50 / UTM zone 34N", "EPSG:23034"));
        crsList.add(new CoordinateSystem("ED50 / UTM zone 35N", "EPSG:23035"));
        crsList.add(new CoordinateSystem("Web Mercator", "EPSG:3857"));

        ArrayAdapter crsAdapter = new ArrayAdapter(getContext().getApplicationContext(),
                android.R.layout.simple_spinner_item, crsList);


        spinner.setAdapter(crsAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                CoordinateSystem coords = crsList.get(pos) ;
                ProjCoordinate proj = convertLatLon(lat, lon, coords.getEpsgCode());
                // X and Y are rounded to whole units and joined by a space. Locale.ROOT keeps the
                // number format independent of the device language.
                setTextWithSpan(dialogView, R.id.coords_egsa87, "X,Y: ", String.format(Locale.ROOT, "%.0f%s%.0f", proj.x, " ", proj.y)) ;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });



        // Five decimal places of a degree is about one metre on the ground.
        setTextWithSpan(dialogView, R.id.coords_dec, "DEC: ", String.format(Locale.ROOT, "%.5f%s%.5f", lat, " ", lon)) ;
        setTextWithSpan(dialogView, R.id.coords_dms, "DMS: ", String.format(Locale.ROOT, "%s%s%s", CoordDisplay.decimalToDMS(lat), " ", CoordDisplay.decimalToDMS(lon)) );

        b.setView(dialogView) ;

        b.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        }) ;

        b.setTitle(R.string.coordinates);


        return b.create();
    }



}
