/*
 * Writes stored track logs and user POIs out as KML text files, or as KMZ zip archives when media
 * is included or the tracks-and-folders branch of write applies. write and writePOIs choose the
 * file type and name, gather the data from the two databases, and hand it to the serializer
 * helpers. Every document is opened by writeKMLDocumentStart and closed by writeKMLDocumentEnd.
 * When media is included, fetchMedia fills each waypoint's or POI's media list and a shared
 * attachment list before any XML is written. writeDescription and writeMedia then walk the
 * attachments in the same order, so the photo and audio paths in descriptions match the archive
 * entry names. Failures come back as an empty Result rather than as exceptions.
 */
package com.misanix.hellaspath.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Xml;
import android.webkit.MimeTypeMap;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.storage.Exporter;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.xmlpull.v1.XmlSerializer;

/**
 * Supplies the KML/KMZ implementation of the Exporter contract. Instance methods read from the
 * databases, and the static helpers only serialize data they are given.
 */
public class KMLExporter extends Exporter {


    /**
     * Both database handles are taken once in the constructor and used by every instance method
     * that loads names, points, photos or audio.
     */
    TrackLogDatabase trackLogDatabase;
    UserPOIDatabase userPOIDatabase;

    /**
     * Created lazily by getInstance. The first context passed decides which databases are used,
     * and later calls get the same object whatever context they pass.
     */
    static KMLExporter instance;

    // Photo number for content URIs in descriptions, shared across the document so it matches
    // the numbering writeMedia gives the archive entries.
    private static int numDocImages = 1;

    public static KMLExporter getInstance(Context context) {
        if (instance == null) instance = new KMLExporter(context);
        return instance;
    }

    KMLExporter(Context context) {
        trackLogDatabase = TrackLogDatabase.getInstance(context);
        userPOIDatabase = UserPOIDatabase.getInstance(context);
    }

    /**
     * Writes all track placemarks before all waypoint placemarks. It opens no Folder element of
     * its own, so callers decide the nesting.
     */
    static void writeFolderData(XmlSerializer serializer, ImportedTrackContainer container, boolean withMedia) throws IOException {
        for(ImportedTrackContainer.Track track: container.tracks)
            writeTrackPlacemark(serializer, track);
        for(WayPoint w: container.waypoints)
            writeWaypointPlacemark(serializer, w, withMedia);

    }


    /**
     * Resetting numDocImages here starts content-photo numbering at 1 for each document, matching
     * writeMedia's local counter, which also starts at 1. Leaves kml and Document open for the
     * placemarks; writeKMLDocumentEnd must be called to close them.
     */
    public static void writeKMLDocumentStart(XmlSerializer serializer) throws IOException {
        numDocImages = 1;
        // With a null encoding, the declaration uses the UTF-8 set in setOutput, and standalone is
        // written as yes.
        serializer.startDocument(null, true);
        // Pretty-prints the XML with line breaks and indentation; this changes only whitespace,
        // not the structure.
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

        serializer.startTag(null, "kml");
        // The KML 2.2 namespace is declared both as the default and under the kml prefix. Elements
        // are started with a null namespace, so they fall in the default one.
        serializer.attribute(null, "xmlns:kml", "http://www.opengis.net/kml/2.2");
        serializer.attribute(null, "xmlns", "http://www.opengis.net/kml/2.2");

        serializer.startTag(null, "Document");

        // Placemarks refer to these styles by id, as styleUrl "#waypoint" and "#track".
        serializer.startTag(null, "Style");
        serializer.attribute(null, "id", "waypoint");
        serializer.startTag(null, "IconStyle");
        serializer.startTag(null, "Icon");
        serializer.startTag(null, "href");
        serializer.text("http://maps.google.com/mapfiles/kml/paddle/red-stars.png");
        serializer.endTag(null, "href");
        serializer.endTag(null, "Icon");
        serializer.endTag(null, "IconStyle");
        serializer.endTag(null, "Style");


        serializer.startTag(null, "Style");
        serializer.attribute(null, "id", "track");
        serializer.startTag(null, "LineStyle");
        serializer.startTag(null, "color");
        serializer.text("ffff0000");
        serializer.endTag(null, "color");
        serializer.startTag(null, "width");
        serializer.text("2");
        serializer.endTag(null, "width");
        serializer.endTag(null, "LineStyle");
        serializer.endTag(null, "Style");

    }

    /**
     * endDocument flushes the serializer, so it is needed for the buffered XML to reach the stream
     * before the caller closes it or closes the archive entry.
     */
    static void writeKMLDocumentEnd(XmlSerializer serializer) throws IOException {
        serializer.endTag(null, "Document");
        serializer.endTag(null, "kml");
        serializer.endDocument();

    }

    /**
     * Produces a complete KML document for one container. The stream is left open, so the caller
     * owns closing it and any archive entry around it. With withMedia true, each waypoint's media
     * list must already be filled by fetchMedia. Returns false only when the serializer throws an
     * IOException.
     */
    public static boolean writeSingleContainer( ImportedTrackContainer container, OutputStream stream, boolean withMedia) {

        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stream, "UTF-8");

            writeKMLDocumentStart(serializer);

            writeFolderData(serializer, container, withMedia);

            writeKMLDocumentEnd(serializer);

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Replaces each waypoint's media list with its photos followed by its audio clip, if it has
     * one. The same items are appended to the shared list in waypoint order, which is the order
     * writeDescription later walks them.
     */
    private void fetchMedia(ImportedTrackContainer container, List<Attachment> media) {
        for(WayPoint w: container.waypoints) {
            w.media = new ArrayList<>();
            w.media.addAll(trackLogDatabase.getPhotos(w.id));

            Attachment a = trackLogDatabase.getAudio(w.id);
            if ( a != null ) w.media.add(a);
            media.addAll(w.media);
        }
    }

    /**
     * Handles a folder's own POIs before recursing into its subfolders, depth first. This is the
     * same order writePOIsRecursive writes placemarks, so the shared media list and the
     * description numbering stay aligned.
     */
    private void fetchMedia(ImportedPOIContainer container, List<Attachment> media) {
        for(POI p: container.pois) {
            p.media = new ArrayList<>();
            p.media.addAll(userPOIDatabase.getPhotos(p.id));

            Attachment a = userPOIDatabase.getAudio(p.id);
            if ( a != null ) p.media.add(a);
            media.addAll(p.media);
        }
        for(ImportedPOIContainer folder: container.folders)
            fetchMedia(folder, media);
    }

    /**
     * Emits one point placemark using the waypoint style, with a description only when there is
     * something to put in it.
     */
    private static void writeWaypointPlacemark(XmlSerializer serializer, WayPoint w, boolean withMedia) throws IOException {
        serializer.startTag(null, "Placemark");

        serializer.startTag(null, "styleUrl");
        serializer.text("#waypoint");
        serializer.endTag(null, "styleUrl");

        serializer.startTag(null, "name");
        serializer.text(w.name);
        serializer.endTag(null, "name");

        // Short-circuit order matters: w.media is only read when withMedia is true, so it need not
        // be filled for text-only exports.
        if ( w.desc != null || (withMedia && !w.media.isEmpty()) ) {
            serializer.startTag(null, "description");
            writeDescription(serializer, w.desc, w.media, withMedia);
            serializer.endTag(null, "description");
        }

        serializer.startTag(null, "Point");
        serializer.startTag(null, "coordinates");

        // KML wants lon,lat[,ele], with a space between tuples. Locale.ROOT keeps "." as the
        // decimal mark so a comma-decimal locale cannot split numbers. For example, lon 23.7275,
        // lat 37.9838 and ele 70.0 give "23.727500,37.983800,70.0 ".
        if (w.ele != null)
            serializer.text(String.format(Locale.ROOT, "%f,%f,%.1f ", w.lon, w.lat, w.ele));
        else
            serializer.text(String.format(Locale.ROOT, "%f,%f ", w.lon, w.lat));

        serializer.endTag(null, "coordinates");
        serializer.endTag(null, "Point");
        serializer.endTag(null, "Placemark");

    }

    /**
     * Builds the file name an attachment gets inside the archive. Content URIs carry no usable
     * file name, so they become Image_ plus a three-digit index plus an extension looked up from
     * the resolver's MIME type, e.g. index 7 with image/jpeg gives "Image_007.jpg". Plain paths
     * keep their last path component.
     */
    private static String getMediaName(String uri, int idx) {

        if ( uri.startsWith("content:/") ) {
            ContentResolver cR = Application.getContext().getContentResolver();

            Uri iUri = Uri.parse(uri);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String extension = mime.getExtensionFromMimeType(cR.getType(iUri));

            return String.format("Image_%03d.%s", idx, extension);
        } else {
            File f = new File(uri);
            return f.getName();
        }

    }

    /**
     * Adds HTML markup for each attachment to the description and writes it all as element text.
     * The serializer escapes < and & there, so the markup reaches the file as escaped text inside
     * the description element.
     */
    private static void writeDescription(XmlSerializer serializer, String desc, List<Attachment> media, boolean withMedia) throws IOException {

        // Starting from an empty string keeps the concatenation below from producing the literal
        // text "null".
        if ( desc == null ) desc = "";

        if ( withMedia) {
            // Content-URI photos are numbered by a counter shared across the document, in the
            // same order writeMedia numbers its photo entries.
            int numMedia = 1;

            // attachment type 0 is a photo, 1 is an audio clip
            for(Attachment a: media) {
                String name = a.path;
                if ( a.type == 0) {
                    // Only content URIs take and advance the shared counter; plain files use their
                    // own names. For media [a.jpg file, content photo, content photo], this gives
                    // photos/a.jpg, photos/Image_001.jpg and photos/Image_002.jpg, the same names
                    // writeMedia gives the entries.
                    String idx = "photos/" + getMediaName(name, name.startsWith("content:/") ? numDocImages++ : numDocImages);
                    desc += "<img style=\"max-width:500px;\" src=\"" + idx + "\"/>";
                }
                else if ( a.type == 1 )     {
                    // For a file path the index is ignored and the file name is used, matching the
                    // "audio/" + file name entries writeMedia creates.
                    String idx = "audio/" + getMediaName(name, numMedia++);

                    desc += "<a href=\"" + idx + "\"/>" + a.name + "</a>";
                }

            }
        }

        serializer.text(desc);
    }

    /**
     * Same layout as writeWaypointPlacemark, but the position comes from the POI's coords object
     * and the style reference is "#poi".
     */
    private static void writePOIPlacemark(XmlSerializer serializer, POI w, boolean withMedia) throws IOException {
        serializer.startTag(null, "Placemark");

        serializer.startTag(null, "styleUrl");
        serializer.text("#poi");
        serializer.endTag(null, "styleUrl");

        serializer.startTag(null, "name");
        serializer.text(w.name);
        serializer.endTag(null, "name");

        // As for waypoints, w.media is only read when withMedia is true.
        if ( w.desc != null || (withMedia && !w.media.isEmpty()) ) {
            serializer.startTag(null, "description");
            writeDescription(serializer, w.desc, w.media, withMedia);
            serializer.endTag(null, "description");
        }

        serializer.startTag(null, "Point");
        serializer.startTag(null, "coordinates");

        if (w.ele != null)
            serializer.text(String.format(Locale.ROOT,"%f,%f,%.1f ", w.coords.getLongitude(), w.coords.getLatitude(), w.ele));
        else
            serializer.text(String.format(Locale.ROOT,"%f,%f ", w.coords.getLongitude(), w.coords.getLatitude()));

        serializer.endTag(null, "coordinates");
        serializer.endTag(null, "Point");
        serializer.endTag(null, "Placemark");

    }

    /**
     * A track becomes one LineString per segment. A Placemark holds one geometry, so when there
     * are several lines they are wrapped in a MultiGeometry, while a single line is written bare.
     */
    private static void writeTrackPlacemark(XmlSerializer serializer, ImportedTrackContainer.Track track) throws IOException {
        serializer.startTag(null, "Placemark");

        serializer.startTag(null, "styleUrl");
        serializer.text("#track");
        serializer.endTag(null, "styleUrl");

        serializer.startTag(null, "name");
        serializer.text(track.name);
        serializer.endTag(null, "name");

        ArrayList<String> lines = makeLineStrings(track) ;

        if ( lines.size() > 1 )
            serializer.startTag(null, "MultiGeometry");

        for(String line: lines) {
            serializer.startTag(null, "LineString");
            serializer.startTag(null, "coordinates");
            serializer.text(line);
            serializer.endTag(null, "coordinates");

            serializer.endTag(null, "LineString");
        }

        if ( lines.size() > 1 )
            serializer.endTag(null, "MultiGeometry");

        serializer.endTag(null, "Placemark");
    }

    /**
     * Starts a new coordinate string whenever a point's segment differs from the previous point's.
     * Segments are therefore split on change, not grouped: segments 0,0,1,1,0 give three strings.
     * The -1 start value keeps the first point from flushing an empty builder.
     */
    private static ArrayList<String> makeLineStrings(ImportedTrackContainer.Track track) {
        ArrayList<String> lines = new ArrayList<>();

        StringBuilder builder = new StringBuilder();

        int currentSegment = -1 ;
        for(TrackPoint pt: track.pts) {
            if ( pt.segment != currentSegment ) {
                if ( currentSegment != -1 ) {
                    lines.add(builder.toString());
                    builder.setLength(0);
                }
                currentSegment = pt.segment ;
            }
            if ( pt.ele != null)
                builder.append(String.format(Locale.ROOT, "%f,%f,%.1f ", pt.lon, pt.lat, pt.ele));
            else builder.append(String.format(Locale.ROOT, "%f,%f ", pt.lon, pt.lat));
        }

        // The last segment has no following change to trigger it, so it is added here. With no
        // points at all, the result is a single empty string.
        lines.add(builder.toString());

        return lines ;
    }

    /**
     * Writes the given tracks, then each subfolder, depth first, following the folder nesting in
     * the database. A null folder means the top level, which gets no Folder element, so those
     * tracks sit directly in Document. Attachments are appended to media in the same order their
     * descriptions are written.
     */
    void writeRecursive(XmlSerializer serializer, ArrayList<Long> trackIds,
                        ArrayList<Long> folderIds, String folder, boolean withMedia, List<Attachment> media) throws IOException {

        if ( folder != null ) {
            serializer.startTag(null, "Folder");
            serializer.startTag(null, "name");
            serializer.text(folder);
            serializer.endTag(null, "name");
        }

        for (long trkId: trackIds) {
            String name = trackLogDatabase.getTrackName(trkId);
            ImportedTrackContainer container = new ImportedTrackContainer();
            ArrayList<TrackPoint> pts = trackLogDatabase.getTrackPoints(trkId);
            ArrayList<WayPoint> wpts = trackLogDatabase.getWaypoints(trkId);
            container.waypoints = wpts ;
            container.tracks.add(new ImportedTrackContainer.Track(name, pts));

            // This must come before writeFolderData, because the waypoint placemarks read w.media
            // when withMedia is true.
            if ( withMedia ) fetchMedia(container, media);

            writeFolderData(serializer, container, withMedia);
        }

        for (long fId: folderIds) {
            String name = trackLogDatabase.getFolderName(fId);
            ArrayList<Long> trkPerFolder = trackLogDatabase.getTracksInFolder(fId);
            ArrayList<Long> folList = trackLogDatabase.getSubfolders(fId);


            // Each subfolder's tracks and nested subfolders are loaded and written inside that
            // subfolder's own Folder element.
            writeRecursive(serializer, trkPerFolder, folList, name, withMedia, media);
        }


        if ( folder != null )
            serializer.endTag(null, "Folder");
    }


    /**
     * Writes document.kml as the first archive entry, then the collected media entries. The
     * archive is closed here on success. On an IOException, it returns false without closing the
     * stream.
     */
    boolean makeKMZ(ArrayList<Long> trackIds,
                                        ArrayList<Long> folderIds,
                                        ZipArchiveOutputStream stream,
                                        boolean withMedia) {
        try {

            // The entry must be open before the serializer writes, so the XML bytes become the
            // contents of document.kml.
            stream.putArchiveEntry(new ZipArchiveEntry("document.kml"));

            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stream, "UTF-8");

            writeKMLDocumentStart(serializer);

            // Filled during writeRecursive; writeMedia must read it in this order to reproduce the
            // photo numbering used in the descriptions.
            ArrayList<Attachment> media = new ArrayList<>();

            writeRecursive(serializer, trackIds, folderIds, null, withMedia, media);

            writeKMLDocumentEnd(serializer);

            // The KML entry has to be closed before writeMedia can put the next entry.
            stream.closeArchiveEntry();

            if ( withMedia)
                writeMedia(media, stream);

            stream.flush();
            stream.close();


        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * numImages starts at 1 and advances only for content-URI photos, mirroring numDocImages in
     * writeDescription, so entry names match the img paths. File photos and audio are stored under
     * their own file names in photos/ and audio/.
     */
    void writeMedia(List<Attachment> media, ZipArchiveOutputStream stream) throws IOException {
        int numImages = 1;

        for(Attachment a: media) {
            String name = a.path;
            if ( a.type == 0) {
                if ( name.startsWith("content:/") ) {
                    // Content URIs are read through the content resolver, since they are not file
                    // paths; the stream is closed once its bytes are copied.
                    InputStream stream2 = Application.getContext().getContentResolver().openInputStream(Uri.parse(name));
                    String prefix = getMediaName(name, numImages++);
                    stream.putArchiveEntry(new ZipArchiveEntry("photos/" + prefix));
                    FileUtil.copyFile(stream2, stream, null);
                    stream2.close();
                    stream.closeArchiveEntry();
                } else {
                    File file = new File(name);

                    stream.putArchiveEntry(new ZipArchiveEntry("photos/" + file.getName()));
                    FileUtil.copyFile(new FileInputStream(file), stream, null);
                    stream.closeArchiveEntry();
                }
            } else if ( a.type == 1) {
                File file = new File(name);

                stream.putArchiveEntry(new ZipArchiveEntry("audio/" + file.getName()));
                FileUtil.copyFile(new FileInputStream(file), stream, null);
                stream.closeArchiveEntry();
            }
        }

    }

    /**
     * Copies the already fetched media of each POI in a container. The content-photo counter
     * restarts at 1 for every POI.
     */
    void writeMedia(ImportedPOIContainer container, ZipArchiveOutputStream stream) throws IOException {

        for(POI w: container.pois) {

            int numImages = 1;
            for(Attachment a: w.media) {
                String name = a.path;
                if ( a.type == 0) {
                    if ( name.startsWith("content:/") ) {
                        InputStream stream2 = Application.getContext().getContentResolver().openInputStream(Uri.parse(name));
                        String prefix = getMediaName(name, numImages++);
                        stream.putArchiveEntry(new ZipArchiveEntry("photos/" + prefix));
                        FileUtil.copyFile(stream2, stream, null);
                        stream2.close();
                        stream.closeArchiveEntry();
                    } else {
                        File file = new File(name);

                        stream.putArchiveEntry(new ZipArchiveEntry("photos/" + file.getName()));
                        FileUtil.copyFile(new FileInputStream(file), stream, null);
                        stream.closeArchiveEntry();
                    }
                } else if ( a.type == 1) {
                    File file = new File(name);

                    stream.putArchiveEntry(new ZipArchiveEntry("audio/" + file.getName()));
                    FileUtil.copyFile(new FileInputStream(file), stream, null);
                    stream.closeArchiveEntry();
                }
            }
        }

    }

    /**
     * MIME type returned in the Result with the written path.
     */
    private static final String KMZ_MIME = "application/vnd.google-earth.kmz" ;
    private static final String KML_MIME = "application/vnd.google-earth.kml+xml" ;

    private static final String ZIP_MIME = "application/zip" ;


    /**
     * Picks one of three routes: a single plain track file, one merged document (single), or a KMZ
     * that keeps the folder hierarchy. File names come from getUniqueFileName in dirPath. Any
     * exception caught along a route gives an empty Result.
     */
    @Override
    public Result write(ArrayList<Long> trackIds,
                              ArrayList<Long> folderIds,
                              String dirPath,
                              boolean single,
                              boolean withMedia) {

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        // Fast path, used only for exactly one track, no folders and no media: a .kml named after
        // the track. Any other combination falls through to the branches below.
        if ( trackIds.size() == 1 ) {
            if ( folderIds.isEmpty() ) {
                if ( !withMedia ) {
                    long trackId = trackIds.get(0);
                    String trackName = trackLogDatabase.getTrackName(trackId);

                    String fileName = getUniqueFileName(trackName, dirPath, ".kml" );

                    try {
                        FileOutputStream stream = new FileOutputStream(fileName);


                        ImportedTrackContainer container = new ImportedTrackContainer();
                        ArrayList<TrackPoint> pts = trackLogDatabase.getTrackPoints(trackId);
                        ArrayList<WayPoint> wpts = trackLogDatabase.getWaypoints(trackId);
                        container.waypoints = wpts ;
                        container.tracks.add(new ImportedTrackContainer.Track(trackName, pts));

                        // withMedia is passed as false, so waypoint media is never read on this
                        // path.
                        boolean res = writeSingleContainer(container, stream, false);
                        stream.close();
                        return res ? new Result(fileName, KML_MIME) : new Result();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return new Result();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return new Result();
                    }
                }
            }
        }

       // trackLogDatabase.merge fills one container from all the selected track and folder ids,
       // which are then written as one document.
       if ( single ) {
            // merge multiple tracks into a single file (kmz or kml depending on media)

            ImportedTrackContainer container = new ImportedTrackContainer();
            trackLogDatabase.merge(trackIds, folderIds, container);

            if ( !withMedia ) {
                String fileName = null;
                // Naming rule, repeated in each branch: no tracks and exactly one folder gives the
                // folder's name; anything else gives "export-" plus the current date in dd-MM-yyyy
                // form.
                if ( trackIds.isEmpty() && folderIds.size() == 1 )
                    fileName = getUniqueFileName(trackLogDatabase.getFolderName(folderIds.get(0)), dirPath, ".kml" );
                else fileName = getUniqueFileName("export-" + formatter.format(new Date()), dirPath, ".kml" );


                try {
                    FileOutputStream stream = new FileOutputStream(fileName);

                    boolean res = writeSingleContainer(container, stream, withMedia );
                    stream.close();
                    return res ? new Result(fileName, KML_MIME) : new Result();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return new Result();
                } catch (IOException e) {
                    e.printStackTrace();
                    return new Result();
                }
            }
            else {

                ArrayList<Attachment> media = new ArrayList<>();
                // The media is fetched before writing, so the descriptions and the shared list are
                // filled in the same order.
                fetchMedia(container, media);
                String fileName = null;
                if ( trackIds.isEmpty() && folderIds.size() == 1 )
                    fileName = getUniqueFileName(trackLogDatabase.getFolderName(folderIds.get(0)), dirPath, ".kmz" );
                else fileName = getUniqueFileName("export-" + formatter.format(new Date()), dirPath, ".kmz" );

                try {
                    FileOutputStream stream = new FileOutputStream(fileName);


                    ZipArchiveOutputStream arch = new ZipArchiveOutputStream(stream);
                    arch.setEncoding("UTF-8");
                    arch.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);
                    // The entry is opened before writeSingleContainer so the KML lands inside
                    // document.kml.
                    arch.putArchiveEntry(new ZipArchiveEntry("document.kml"));

                    boolean res = writeSingleContainer(container, arch, withMedia);

                    arch.closeArchiveEntry();

                    // Media entries are appended only after a successful KML write. Closing the
                    // archive then finishes the zip file.
                    if ( res ) {
                        writeMedia(media, arch);
                        arch.close();

                        return new Result(fileName, KMZ_MIME);
                    }

                    else return new Result();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return new Result();
                } catch (IOException e) {
                    e.printStackTrace();
                    return new Result();
                }

            }

        }
        else {

            // This branch always writes a KMZ and keeps the folder structure through makeKMZ, with
            // or without media.
            String fileName = null;
            if ( trackIds.isEmpty() && folderIds.size() == 1 )
                fileName = getUniqueFileName(trackLogDatabase.getFolderName(folderIds.get(0)), dirPath, ".kmz" );
            else fileName = getUniqueFileName("export-" + formatter.format(new Date()), dirPath, ".kmz" );
            // create a kmz using the supplied folders maintaining file names

            try {
                FileOutputStream stream = new FileOutputStream(fileName);


                ZipArchiveOutputStream arch = new ZipArchiveOutputStream(stream);
                arch.setEncoding("UTF-8");
                arch.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);


                ArrayList<Attachment> media = new ArrayList<>();

                boolean res = false ;
                // A single folder with no tracks is unpacked: its tracks and subfolders are
                // exported at the top level, since the file already carries the folder's name.
                if ( trackIds.isEmpty() && folderIds.size() == 1 ) {
                    long fId = folderIds.get(0);
                    ArrayList<Long> trkPerFolder = trackLogDatabase.getTracksInFolder(fId);
                    ArrayList<Long> folList = trackLogDatabase.getSubfolders(fId);

                    res = makeKMZ(trkPerFolder, folList, arch, withMedia);
                } else {
                    res = makeKMZ(trackIds, folderIds, arch, withMedia);
                }

                // This close follows the one makeKMZ already made on success.
                if ( res ) {
                    arch.close();

                    return new Result(fileName, KMZ_MIME);
                }

                else return new Result();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return new Result();
            } catch (IOException e) {
                e.printStackTrace();
                return new Result();
            }
        }
    }

    /**
     * Writes a container's own POIs before its subfolders, each subfolder under its own name. The
     * root call passes null, so the top-level POIs get no Folder element.
     */
    void writePOIsRecursive(XmlSerializer serializer, ImportedPOIContainer container, String folder, boolean withMedia) throws IOException {

        if ( folder != null ) {
            serializer.startTag(null, "Folder");
            serializer.startTag(null, "name");
            serializer.text(folder);
            serializer.endTag(null, "name");
        }

        for(POI poi: container.pois)
            writePOIPlacemark(serializer, poi, withMedia);

        for(ImportedPOIContainer folder2: container.folders) {
            writePOIsRecursive(serializer, folder2, folder2.name, withMedia);
        }

        if ( folder != null)
            serializer.endTag(null, "Folder");
    }

    /**
     * Wraps writePOIsRecursive in a complete KML document. The stream stays open for the caller,
     * and the result is false only on an IOException.
     */
    boolean writePOIContainer( ImportedPOIContainer container, OutputStream stream, boolean withMedia) {

        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(stream, "UTF-8");

            writeKMLDocumentStart(serializer);

            writePOIsRecursive(serializer, container, null, withMedia);

            writeKMLDocumentEnd(serializer);

        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Fast path for exactly one POI with no folders and no media, named after the POI. Otherwise
     * the output is a KMZ when withMedia is true and a KML when it is false, named by the same
     * folder-or-date rule as write.
     */
    public Result writePOIs(ArrayList<Long> poiIds, ArrayList<Long> folderIds, String dirPath, boolean withMedia) {

        if ( poiIds.size() == 1 && folderIds.isEmpty() && !withMedia ) {
            long poiId = poiIds.get(0);
            String poiName = userPOIDatabase.getPOIName(poiId);

            String fileName = getUniqueFileName(poiName, dirPath, ".kml" );

            try {
                FileOutputStream stream = new FileOutputStream(fileName);
                ImportedPOIContainer container = new ImportedPOIContainer();

                // A one-element container lets the shared writePOIContainer path handle the single
                // POI.
                container.pois.add(userPOIDatabase.getPOI(poiId));
                boolean res = writePOIContainer(container, stream, withMedia);
                stream.close();
                return res ? new Result(fileName, KML_MIME) : new Result();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return new Result();
            } catch (IOException e) {
                e.printStackTrace();
                return new Result();
            }
        }

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        if ( withMedia ) {
            String fileName = null;
            if ( poiIds.isEmpty() && folderIds.size() == 1 )
                fileName = getUniqueFileName(userPOIDatabase.getFolderName(folderIds.get(0)), dirPath, ".kmz" );
            else fileName = getUniqueFileName("export-" + formatter.format(new Date()), dirPath, ".kmz" );

            try {
                ArrayList<Attachment> media = new ArrayList<>();
                ImportedPOIContainer container = userPOIDatabase.getContainer(poiIds, folderIds) ;
                // This fills each POI's media list before the document is written, because
                // writePOIPlacemark reads it when withMedia is true.
                fetchMedia(container, media);


                FileOutputStream stream = new FileOutputStream(fileName);

                ZipArchiveOutputStream arch = new ZipArchiveOutputStream(stream);
                arch.setEncoding("UTF-8");
                arch.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);
                arch.putArchiveEntry(new ZipArchiveEntry("document.kml"));

                boolean res = writePOIContainer(container, arch, withMedia);

                arch.closeArchiveEntry();

                if ( res ) {
                    writeMedia(media, arch);
                    arch.close();
                    return new Result(fileName, KMZ_MIME);
                }

                else {
                    // Unlike write, the archive is closed here on a failed write as well.
                    arch.close();
                    return new Result();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached only after one of the exceptions above has been caught and printed.
            return new Result();
        }

        // Text-only export of the container userPOIDatabase builds from the selected ids; the
        // media lists are not fetched and not read, because withMedia is false here.
        String fileName = null;
        if ( poiIds.isEmpty() && folderIds.size() == 1 )
            fileName = getUniqueFileName(userPOIDatabase.getFolderName(folderIds.get(0)), dirPath, ".kml" );
        else fileName = getUniqueFileName("export-" + formatter.format(new Date()), dirPath, ".kml" );

        try {
            FileOutputStream stream = new FileOutputStream(fileName);
            ImportedPOIContainer container = userPOIDatabase.getContainer(poiIds, folderIds);
            boolean res = writePOIContainer(container, stream, withMedia);
            stream.close();
            return res ? new Result(fileName, KML_MIME) : new Result();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return new Result();
        } catch (IOException e) {
            e.printStackTrace();
            return new Result();
        }
    }

}
