/*
 * Named map point that can be passed between Android components as a Parcelable. It can render
 * itself as styled text and export itself as a single-placemark KML file. Parcel writing and
 * reading must stay in the same field order. Nullable numbers are preceded by a flag byte so that
 * null survives the round trip.
 */
package com.misanix.hellaspath.model;

import android.graphics.Typeface;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.TabStopSpan;
import android.util.Xml;

import com.misanix.hellaspath.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class WayPoint extends Point implements Parcelable {
    public long id ;
    public long trackId ;
    public String name ;
    public String desc ;
    /**
     * Nullable and set only through the Parcel constructor or directly by callers. The plain
     * constructor leaves it null.
     */
    public Double dist ;

    public List<Attachment> media = null;

    public WayPoint(double lat, double lon, Long ts, Double ele) {
        super(lat, lon, ts, ele) ;

        name = null;
        desc = null ;
        dist = null ;
    }

    public static final Creator<WayPoint> CREATOR = new Creator<WayPoint>() {
        @Override
        public WayPoint createFromParcel(Parcel in) {
            return new WayPoint(in);
        }

        @Override
        public WayPoint[] newArray(int size) {
            return new WayPoint[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. A flag byte of 0 before dist,
     * ts or ele means null and no value follows.
     */
    protected WayPoint(Parcel in) {
        id = in.readLong() ;
        trackId = in.readLong() ;
        name = in.readString();
        desc = in.readString() ;
        if ( in.readByte() != 0 )  dist = in.readDouble() ; else dist = null ;
        lat = in.readDouble() ;
        lon = in.readDouble() ;
        if ( in.readByte() != 0 )  ts = in.readLong() ; else ts = null ;
        if ( in.readByte() != 0 )  ele = in.readDouble() ; else ele = null ;
    }


    /**
     * Builds a degrees-minutes-seconds string with hemisphere letters. Signs become N/S and E/W,
     * and absolute values are split on the colons of Location.FORMAT_SECONDS output. For example,
     * a latitude of -33.5 starts with "S 33°30'".
     */
    private String convert(double lat, double lon) {

        StringBuilder sb = new StringBuilder() ;

        if ( lat < 0 ) sb.append("S ") ;
        else sb.append("N ") ;

        String dms = Location.convert(Math.abs(lat), Location.FORMAT_SECONDS) ;

        String [] tokens = dms.split(":") ;

        sb.append(tokens[0]).append("°").append(tokens[1]).append("'").append(tokens[2]).append("\" ") ;

        if ( lon < 0 ) sb.append("W ") ;
        else sb.append("E ") ;


        dms = Location.convert(Math.abs(lon), Location.FORMAT_SECONDS) ;

        tokens = dms.split(":") ;

        sb.append(tokens[0]).append("°").append(tokens[1]).append("'").append(tokens[2]).append("\"");

        return sb.toString() ;
    }

    /**
     * Appends one line as a bold key, a tab, the value and a newline. A tab stop at 300 pixels
     * aligns the values of consecutive lines.
     */
    private void addKeyVal(SpannableStringBuilder sb, String key, String val ) {

        SpannableStringBuilder line = new SpannableStringBuilder() ;

        SpannableString key_ = new SpannableString(key) ;
        key_.setSpan(new StyleSpan(Typeface.BOLD), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString val_ = new SpannableString(val) ;

        line.append(key_);
        line.append("\t");
        line.append(val_);
        line.append("\n");

        line.setSpan(new TabStopSpan.Standard(300), 0, line.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) ;

        sb.append(line);
    }

    public SpannableStringBuilder toRichText() {

        SpannableStringBuilder sb = new SpannableStringBuilder() ;


        addKeyVal(sb, "Συντεταγμενες:\t", convert(lat, lon));
        if ( ts != null ) {

            // ts is multiplied by 1000 here, so it is read as seconds.
            Date date = new Date(ts * 1000);

            String dateStr = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", new Locale("el")).format(date);

            addKeyVal(sb, "Ημερομηνία:\t", dateStr );
        }

        return sb ;
    }


    public File createKML() {

        File path = new File(Application.getSharedFolder(), "exports");
        path.mkdirs() ;

        // Spaces become underscores in the file name, and an existing file with the same name is
        // overwritten.
        String filename = name.replace(" ", "_") + ".kml" ;

        File file = new File(path, filename) ;

        try {

            FileOutputStream writer = new FileOutputStream(file);

            XmlSerializer serializer = Xml.newSerializer() ;

            serializer.setOutput(writer, "utf-8");
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "kml");
            // The KML 2.2 namespace, which is required for viewers to recognise the document.
            serializer.attribute("", "xmlns", "http://www.opengis.net/kml/2.2");
            serializer.startTag("", "Document") ;

            serializer.startTag("", "Placemark");
            serializer.startTag("", "name") ; serializer.text(name); serializer.endTag("", "name");
            if ( desc != null ) {
                serializer.startTag("", "description");
                serializer.text(desc);
                serializer.endTag("", "description");
            }
            serializer.startTag("", "Point");
            serializer.startTag("", "coordinates");
            // KML orders coordinates as longitude, latitude, altitude, and altitude falls back to
            // 0 when unknown. Locale.US keeps a dot as the decimal separator regardless of the
            // device locale.
            serializer.text(String.format(Locale.US, "%f, %f, %f", lon, lat, ele != null ? ele : 0.0) );
            serializer.endTag("", "coordinates");
            serializer.endTag("", "Point");
            serializer.endTag("", "Placemark");
            serializer.endTag("", "Document");
            serializer.endTag("", "kml");
            serializer.endDocument();


            writer.close() ;

        }

        catch (IOException e )
        {
            // On any write failure the partly written file is removed and null is returned instead
            // of a file.
            file.delete() ;
            return null ;
        }

        return file ;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id) ;
        dest.writeLong(trackId);
        dest.writeString(name);
        dest.writeString(desc);
        if ( dist == null )
            dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeDouble(dist);
        }
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        if ( ts == null )
            dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeLong(ts);
        }
        if ( ele == null )
            dest.writeByte((byte) 0);
        else {
            dest.writeByte((byte) 1);
            dest.writeDouble(ele);
        }
    }
}
