/*
 * Exports recorded tracks with their waypoints, and user POIs, as KML: either a plain .kml file or
 * a .kmz zip that holds document.kml followed by photo and audio entries. The public entry points
 * write and writePOIs choose the output shape from how many items are selected and whether media
 * is wanted. They load data from the two databases and stream XML through an XmlSerializer, always
 * between writeKMLDocumentStart and writeKMLDocumentEnd. When media is included, fetchMedia fills
 * each item's media list and one flat list. Placemark descriptions then refer to photos and audio
 * by their names inside the zip, and writeMedia copies the files in after document.kml is closed.
 * The static mediaIndex, reset at each document start, numbers content: photos in the descriptions
 * the same way writeMedia numbers the zip entries, because both visit the media in the same order.
 */
package com.misanix.hellaspath.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Xml;
import android.webkit.MimeTypeMap;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.model.ImportedPOIContainer;
import com.misanix.hellaspath.model.ImportedTrackContainer;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.TrackPoint;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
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
 * Reached through getInstance, so one instance and its two database handles serve every export.
 */
public class KMLExporter extends Exporter {

    static private final String KML_MIME = "application/vnd.google-earth.kml+xml";
    static private final String KMZ_MIME = "application/vnd.google-earth.kmz";
    static private final String ZIP_MIME = "application/zip";

    /**
     * Source of track names, points, waypoints, folders and waypoint media.
     */
    TrackLogDatabase trackLogDatabase ;
    /**
     * Source of POIs, POI folders and POI media.
     */
    UserPOIDatabase userPOIDatabase;

    static KMLExporter instance;

    // Index for names of content: photos, shared across all descriptions of one document.
    static int mediaIndex = 1;

    /**
     * Creates the instance on first use. Only the context from that first call is used to open the
     * databases; contexts passed later are ignored.
     */
    public static KMLExporter getInstance(Context context) {
        if (instance == null)
            instance = new KMLExporter(context);
        return instance;
    }

    KMLExporter(Context context) {
        trackLogDatabase = TrackLogDatabase.getInstance(context);
        userPOIDatabase = UserPOIDatabase.getInstance(context);
    }

    /**
     * Writes every track of the container before any of its waypoints, directly into whatever
     * element is currently open. hasMedia reaches only the waypoints, since tracks carry no
     * description.
     */
    static void writeFolderData(XmlSerializer xmlSerializer, ImportedTrackContainer container, boolean hasMedia) throws IOException {
        for(ImportedTrackContainer.Track trk: container.tracks )
            writeTrackPlacemark(xmlSerializer, trk);
        for(WayPoint wpt: container.waypoints)
            writeWaypointPlacemark(xmlSerializer, wpt, hasMedia);

    }

    /**
     * Opens the kml and Document elements, which stay open until writeKMLDocumentEnd, and defines
     * the shared styles that placemarks pick through styleUrl "#waypoint" and "#track". Resetting
     * mediaIndex to 1 here makes each document number its content: photos from 1, the same start
     * value writeMedia uses for its counter.
     */
    public static void writeKMLDocumentStart(XmlSerializer xmlSerializer, String name) throws IOException {
        mediaIndex = 1;
        xmlSerializer.startDocument(null, Boolean.valueOf(true));
        xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        xmlSerializer.startTag(null, "kml");
        // The default namespace and the kml prefix are bound to the same URI, so unprefixed tag
        // names are in the KML namespace.
        xmlSerializer.attribute(null, "xmlns:kml", "http://www.opengis.net/kml/2.2");
        xmlSerializer.attribute(null, "xmlns", "http://www.opengis.net/kml/2.2");
        xmlSerializer.startTag(null, "Document");
        xmlSerializer.startTag(null, "name");
        xmlSerializer.text(name);
        xmlSerializer.endTag(null, "name");

        xmlSerializer.startTag(null, "Style");
        xmlSerializer.attribute(null, "id", "waypoint");
        xmlSerializer.startTag(null, "IconStyle");
        xmlSerializer.startTag(null, "Icon");
        xmlSerializer.startTag(null, "href");
        xmlSerializer.text("http://maps.google.com/mapfiles/kml/paddle/red-stars.png");
        xmlSerializer.endTag(null, "href");
        xmlSerializer.endTag(null, "Icon");
        xmlSerializer.endTag(null, "IconStyle");
        xmlSerializer.endTag(null, "Style");

        xmlSerializer.startTag(null, "Style");
        xmlSerializer.attribute(null, "id", "track");
        xmlSerializer.startTag(null, "LineStyle");
        xmlSerializer.startTag(null, "color");
        xmlSerializer.text("ffff0000");
        xmlSerializer.endTag(null, "color");
        xmlSerializer.startTag(null, "width");
        xmlSerializer.text("2");
        xmlSerializer.endTag(null, "width");
        xmlSerializer.endTag(null, "LineStyle");
        xmlSerializer.endTag(null, "Style");
    }

    /**
     * Must be called exactly once after writeKMLDocumentStart. It closes Document and kml in
     * reverse order of opening, and endDocument flushes the serializer's output.
     */
    static void writeKMLDocumentEnd(XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.endTag(null, "Document");
        xmlSerializer.endTag(null, "kml");
        xmlSerializer.endDocument();
    }

    /**
     * Writes one complete KML document for the container into os and returns false only if an
     * IOException occurs. It never closes os. The caller owns the stream, which lets the same
     * method write into an open zip entry that the caller closes afterwards.
     */
    public static boolean writeSingleContainer(ImportedTrackContainer container, String folderName, OutputStream os, boolean hasMedia) {

        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(os, "UTF-8");
            writeKMLDocumentStart(xmlSerializer, folderName);
            writeFolderData(xmlSerializer, container, hasMedia);
            writeKMLDocumentEnd(xmlSerializer);

            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Replaces each waypoint's media list with its photos followed by at most one audio
     * attachment, then appends that list to media. The flat list ends up in the same order the
     * waypoint descriptions are written, which keeps the photo numbering in step with writeMedia.
     */
    private void fetchMedia(ImportedTrackContainer container, List<Attachment> media) {
        for(WayPoint wpt: container.waypoints) {
            wpt.media = new ArrayList<>();
            wpt.media.addAll(trackLogDatabase.getPhotos(wpt.id));

            Attachment audio  = trackLogDatabase.getAudio(wpt.id) ;
            if (audio != null)
                wpt.media.add(audio);

            media.addAll(wpt.media);
        }

    }

    /**
     * Same as the track variant, but it handles a folder's own POIs first and then recurses into
     * its subfolders. This is the same depth-first order writePOIsRecursive follows, so the flat
     * list matches the description order.
     */
    private void fetchMedia(ImportedPOIContainer container, List<Attachment> media) {
        for(POI poi: container.pois) {
            poi.media = new ArrayList<>();
            poi.media.addAll(userPOIDatabase.getPhotos(poi.id));

            Attachment audio  = userPOIDatabase.getAudio(poi.id) ;
            if (audio != null)
                poi.media.add(audio);

            media.addAll(poi.media);
        }

        for(ImportedPOIContainer subfolder: container.folders)
            fetchMedia(subfolder, media);

    }

    /**
     * Precondition: when hasMedia is true, wpt.media must be non-null, meaning fetchMedia has run.
     * When hasMedia is false, the media list is never read. A description element is written only
     * when there is a text or, with media, at least one attachment.
     */
    private static void writeWaypointPlacemark(XmlSerializer xmlSerializer, WayPoint wpt, boolean hasMedia) throws IOException {
        xmlSerializer.startTag(null, "Placemark");
        xmlSerializer.startTag(null, "styleUrl");
        xmlSerializer.text("#waypoint");
        xmlSerializer.endTag(null, "styleUrl");
        xmlSerializer.startTag(null, "name");
        xmlSerializer.text(wpt.name);
        xmlSerializer.endTag(null, "name");
        if(wpt.desc != null || (hasMedia && !wpt.media.isEmpty())){
            xmlSerializer.startTag(null, "description");
            writeDescription(xmlSerializer, wpt.desc, wpt.media, hasMedia);
            xmlSerializer.endTag(null, "description");
        }

        xmlSerializer.startTag(null, "Point");
        xmlSerializer.startTag(null, "coordinates");
        // KML wants longitude first. Locale.ROOT forces '.' as the decimal separator on every
        // device locale. For example, lon 23.7275, lat 37.9838 and ele 70 give
        // "23.727500,37.983800,70.0 ", with six decimals for the angles and one for the elevation.
        if(wpt.ele != null)
            xmlSerializer.text(String.format(Locale.ROOT, "%f,%f,%.1f ", Double.valueOf(wpt.lon), Double.valueOf(wpt.lat), wpt.ele));
        else
            xmlSerializer.text(String.format(Locale.ROOT, "%f,%f ", Double.valueOf(wpt.lon), Double.valueOf(wpt.lat)));
        xmlSerializer.endTag(null, "coordinates");
        xmlSerializer.endTag(null, "Point");
        xmlSerializer.endTag(null, "Placemark");
    }

    /**
     * Returns the file name that both a description and writeMedia use for an attachment. For a
     * content: URI, the name is built from the index and the extension that MimeTypeMap gives for
     * the resolver's MIME type; for example, i = 7 with extension jpg gives Image_007.jpg. For any
     * other path it is the last path component, and i is ignored.
     */
    private static String getMediaName(String path, int i) {
        if ( path.startsWith("content:/") ) {
            ContentResolver cR = Application.getContext().getContentResolver();
            Uri fileUri = Uri.parse(path);

            MimeTypeMap mime = MimeTypeMap.getSingleton();

            String extension = mime.getExtensionFromMimeType(cR.getType(fileUri)) ;
            return String.format("Image_%03d.%s", i, extension);

        }
        else {
            File stdfile = new File(path);
            return stdfile.getName();
        }
    }

    /**
     * Builds the balloon text: the description, or an empty string if it is null, followed by one
     * img tag per photo and one link per audio attachment when hasMedia is set. Everything goes
     * out in a single text call, so the serializer writes the HTML as escaped character data
     * rather than as child elements.
     */
    private static void writeDescription(XmlSerializer xmlSerializer, String desc, List<Attachment> media, boolean hasMedia) throws IOException {
        if(desc == null)
            desc = "";
        if(hasMedia) {
            // The counter is shared by all descriptions of the document and, like writeMedia,
            // advances only for content: photos.
            for (Attachment attachment : media) {

                String path = attachment.path ;

                if (attachment.type == 0) { // photo

                    // The src is relative to the kmz root, under the same photos/ prefix
                    // writeMedia uses for its entries.
                    String photoName = "photos/" + getMediaName(path, mediaIndex);

                    desc += "<img style=\"max-width:500px;\" src=\"" + photoName + "\"/>";

                    // For example, two content: photos followed by a file photo produce Image_001,
                    // Image_002 and then the file's own name, leaving the counter at 3 for the
                    // next placemark.
                    if (path.startsWith("content:/"))
                        mediaIndex++;

                } else if (attachment.type == 1) { // audio

                    // For a file path this resolves to the recording's file name, matching the
                    // audio/ entry that writeMedia creates.
                    String audioName = "audio/" + getMediaName(path, mediaIndex);

                    desc += "<a href=\"" + audioName + "\"/>" + attachment.name + "</a>";
                }


            }
        }
        xmlSerializer.text(desc);
    }

    /**
     * Mirrors writeWaypointPlacemark, with the same description and media precondition, but it
     * takes its position from poi.coords and uses its own styleUrl.
     */
    private static void writePOIPlacemark(XmlSerializer xmlSerializer, POI poi, boolean hasMedia) throws IOException {
        xmlSerializer.startTag(null, "Placemark");
        xmlSerializer.startTag(null, "styleUrl");
        xmlSerializer.text("#poi");
        xmlSerializer.endTag(null, "styleUrl");
        xmlSerializer.startTag(null, "name");
        xmlSerializer.text(poi.name);
        xmlSerializer.endTag(null, "name");

        if(poi.desc != null || (hasMedia && !poi.media.isEmpty())){
            xmlSerializer.startTag(null, "description");
            writeDescription(xmlSerializer, poi.desc, poi.media, hasMedia);
            xmlSerializer.endTag(null, "description");
        }

        xmlSerializer.startTag(null, "Point");
        xmlSerializer.startTag(null, "coordinates");
        if(poi.ele != null)
            xmlSerializer.text(String.format(Locale.ROOT, "%f,%f,%.1f ", Double.valueOf(poi.coords.getLongitude()), Double.valueOf(poi.coords.getLatitude()), poi.ele));
        else
            xmlSerializer.text(String.format(Locale.ROOT, "%f,%f ", Double.valueOf(poi.coords.getLongitude()), Double.valueOf(poi.coords.getLatitude())));
        xmlSerializer.endTag(null, "coordinates");
        xmlSerializer.endTag(null, "Point");
        xmlSerializer.endTag(null, "Placemark");
    }

    /**
     * A Placemark holds a single geometry, so when a track has several segments their LineStrings
     * are wrapped in one MultiGeometry. A single segment is written bare.
     */
    private static void writeTrackPlacemark(XmlSerializer xmlSerializer,  ImportedTrackContainer.Track trk) throws IOException {
        xmlSerializer.startTag(null, "Placemark");
        xmlSerializer.startTag(null, "styleUrl");
        xmlSerializer.text("#track");
        xmlSerializer.endTag(null, "styleUrl");
        xmlSerializer.startTag(null, "name");
        xmlSerializer.text(trk.name);
        xmlSerializer.endTag(null, "name");

        ArrayList<String> lineStrings = makeLineStrings(trk);
        if(lineStrings.size() > 1)
            xmlSerializer.startTag(null, "MultiGeometry");

        for (String s : lineStrings) {
            xmlSerializer.startTag(null, "LineString");
            xmlSerializer.startTag(null, "coordinates");
            xmlSerializer.text(s);
            xmlSerializer.endTag(null, "coordinates");
            xmlSerializer.endTag(null, "LineString");
        }

        if(lineStrings.size() > 1)
            xmlSerializer.endTag(null, "MultiGeometry");
        xmlSerializer.endTag(null, "Placemark");
    }

    /**
     * Splits the points into runs of consecutive points that share a segment number, giving one
     * coordinate string per run. A run breaks whenever the number changes, not by sorting, so
     * segments 0,0,1,1,0 give three strings. An empty track still yields one empty string.
     */
    private static ArrayList<String> makeLineStrings(ImportedTrackContainer.Track trk) {
        ArrayList<String> strings = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        // -1 marks that no segment has started yet, so the first point never flushes an empty
        // string.
        int segment = -1;

        for(TrackPoint pt: trk.pts) {
            if(pt.segment != segment) {
                if(segment != -1) {
                    strings.add(sb.toString());
                    sb.setLength(0);
                }
                segment = pt.segment;
            }

            if(pt.ele != null)
                sb.append(String.format(Locale.ROOT, "%f,%f,%.1f ", Double.valueOf(pt.lon), Double.valueOf(pt.lat), pt.ele));
            else
                sb.append(String.format(Locale.ROOT, "%f,%f ", Double.valueOf(pt.lon), Double.valueOf(pt.lat)));
        }

        // Flushes the last run, which the loop never closes.
        strings.add(sb.toString());
        return strings;
    }

    /**
     * Writes one folder level. A null folderName means the top level, which goes straight into
     * Document without a Folder wrapper. The folder's own tracks come first, each loaded into a
     * fresh container, followed by its subfolders as nested Folders, depth first. media collects
     * attachments across the whole tree in the order their descriptions are written.
     */
    void writeRecursive(XmlSerializer xmlSerializer, List<Long> trackIds, List<Long> folderIds, String folderName, boolean hasMedia, List<Attachment> media) throws IOException {

        if(folderName != null){
            xmlSerializer.startTag(null, "Folder");
            xmlSerializer.startTag(null, "name");
            xmlSerializer.text(folderName);
            xmlSerializer.endTag(null, "name");
        }

        for (long id: trackIds ) {

            String name = trackLogDatabase.getTrackName(id);
            ImportedTrackContainer container = new ImportedTrackContainer();
            ArrayList<TrackPoint> pts = trackLogDatabase.getTrackPoints(id);
            container.waypoints = trackLogDatabase.getWaypoints(id);
            container.tracks.add(new ImportedTrackContainer.Track(name, pts));

            // fetchMedia has to run before writeFolderData, because the waypoint placemarks read
            // wpt.media whenever hasMedia is set.
            if ( hasMedia )
                fetchMedia(container, media);

            writeFolderData(xmlSerializer, container, hasMedia);
        }

        // The name, tracks and children of each subfolder are looked up here, and the recursion
        // adds one Folder level per call.
        for(Long sid: folderIds) {

            String subfolderName = trackLogDatabase.getFolderName(sid);
            List<Long> subfolderTracks = trackLogDatabase.getTracksInFolder(sid);
            List<Long> subfolders  = trackLogDatabase.getSubfolders(sid);

            writeRecursive(xmlSerializer, subfolderTracks, subfolders, subfolderName, hasMedia, media);


        }

        if ( folderName != null)
        {
            xmlSerializer.endTag(null, "Folder");
        }

    }

    /**
     * Fills the zip with document.kml, then, if requested, the media entries, and closes os itself
     * when everything succeeds. The folder name becomes the Document name. On IOException it
     * returns false and leaves os as it is.
     */
    boolean makeKMZ(List<Long> tracks, List<Long> folders, String folderName, ZipArchiveOutputStream os, boolean hasMedia) {

        try {
            // document.kml is written before any media entry.
            os.putArchiveEntry(new ZipArchiveEntry("document.kml")) ;

            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(os, "UTF-8");
            writeKMLDocumentStart(xmlSerializer, folderName);

            ArrayList<Attachment> media = new ArrayList<>();
            // Passing null keeps the top-level tracks and folders directly under Document, which
            // is already named after folderName.
            writeRecursive(xmlSerializer, tracks, folders, null, hasMedia, media);

            writeKMLDocumentEnd(xmlSerializer);

            // The KML entry must be closed before writeMedia opens further entries, since the zip
            // stream holds one open entry at a time.
            os.closeArchiveEntry();

            if ( hasMedia ) writeMedia(media, os) ;

            os.flush();
            os.close();

        } catch (IOException e) {

            return false;
        }

        return true ;
    }

    /**
     * Copies each attachment into the zip under the name its description used. ix starts at 1 and
     * advances only for content: photos, the same rule writeDescription applies to mediaIndex. The
     * Image_NNN names therefore match as long as media is in description order. File photos and
     * audio are stored under their own file names.
     */
    void writeMedia(List<Attachment> media, ZipArchiveOutputStream zipOS) throws IOException {

        int ix = 1 ;

        for (Attachment attachment : media) {
            if ( attachment.type == 0 ) { // photo

                String path = attachment.path ;

                if (path.startsWith("content:/")) {
                    ContentResolver cR = Application.getContext().getContentResolver();

                    // A content: path is a URI and not a file, so it is read through the
                    // ContentResolver.
                    InputStream photoIS = cR.openInputStream(Uri.parse(path));

                    String photoName = getMediaName(path, ix);

                    zipOS.putArchiveEntry(new ZipArchiveEntry("photos/"+photoName));
                    // Streams the photo into the currently open zip entry before that entry is
                    // closed.
                    FileUtil.copyFile(photoIS, zipOS, null );
                    photoIS.close();
                    zipOS.closeArchiveEntry();

                    ix++;
                } else {
                    // read media file into Zip
                    File image = new File(path);

                    zipOS.putArchiveEntry(new ZipArchiveEntry("photos/"+image.getName()));
                    FileUtil.copyFile(new FileInputStream(image), zipOS, null );
                    zipOS.closeArchiveEntry();
                }
            }
            else if ( attachment.type == 1 ) { // audio

                File recording = new File(attachment.path) ;
                zipOS.putArchiveEntry(new ZipArchiveEntry("audio/"+recording.getName())) ;
                FileUtil.copyFile(new FileInputStream(recording), zipOS, null ) ;
                zipOS.closeArchiveEntry();
            }
        }

    }

    /**
     * Here ix restarts at 1 for each POI, and only container.pois are visited; the subfolders in
     * container.folders are not.
     */
    void writeMedia(ImportedPOIContainer container, ZipArchiveOutputStream zipOS) throws IOException {

        for(POI poi: container.pois){

            int ix = 1 ;
            for (Attachment attachment : poi.media) {

                if ( attachment.type == 0 ) { // photo

                    String path = attachment.path ;

                    if (path.startsWith("content:/")) {
                        ContentResolver cR = Application.getContext().getContentResolver();

                        InputStream photoIS = cR.openInputStream(Uri.parse(path));

                        String photoName = getMediaName(path, ix);

                        zipOS.putArchiveEntry(new ZipArchiveEntry("photos/"+photoName));
                        FileUtil.copyFile(photoIS, zipOS, null );
                        photoIS.close();
                        zipOS.closeArchiveEntry();

                        ix++;
                    } else {
                        // read media file into Zip
                        File image = new File(path);

                        zipOS.putArchiveEntry(new ZipArchiveEntry("photos/"+image.getName()));
                        FileUtil.copyFile(new FileInputStream(image), zipOS, null );
                        zipOS.closeArchiveEntry();
                    }
                }
                else if ( attachment.type == 1 ) { // audio

                    File recording = new File(attachment.path) ;
                    zipOS.putArchiveEntry(new ZipArchiveEntry("audio/"+recording.getName())) ;
                    FileUtil.copyFile(new FileInputStream(recording), zipOS, null ) ;
                    zipOS.closeArchiveEntry();
                }


            }

        }

    }

    /**
     * Three shapes. Exactly one track with no folders and no media gives a plain .kml named after
     * the track. With singleFile, the selection is merged into one flat container and written as
     * .kml, or as .kmz when media is wanted. Otherwise the output is a .kmz that keeps the folder
     * hierarchy, even without media. The result carries the path and MIME type on success and is
     * empty on failure.
     */
    @Override
    public Result write(List<Long> trackIds, List<Long> folderIds, String outPath, boolean singleFile, boolean hasMedia) {


        // Used in the file name when the selection is not exactly one folder; it writes
        // day-month-year in the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        if ( trackIds.size() == 1 && folderIds.isEmpty() && !hasMedia ) { // kml single track ****************************************

            long trackId = trackIds.get(0) ;

            String fname = trackLogDatabase.getTrackName(trackId);
            String filePath = getUniqueFileName(fname, outPath, ".kml");

            try {
                FileOutputStream oss = new FileOutputStream(filePath);

                ImportedTrackContainer container = new ImportedTrackContainer();
                ArrayList<TrackPoint> pts = trackLogDatabase.getTrackPoints(trackId);
                container.waypoints = trackLogDatabase.getWaypoints(trackId);
                container.tracks.add(new ImportedTrackContainer.Track(fname, pts));

                // hasMedia is false on this path, so waypoint media lists are never read.
                boolean success = writeSingleContainer(container, fname, oss, hasMedia);

                // Closed here because writeSingleContainer leaves its stream open.
                oss.close();

                return success ? new Result(filePath, KML_MIME) : new Result() ;

            } catch (IOException e) {
                e.printStackTrace();
                return new Result();
            }
        }

        if ( singleFile ) {  // kml single file from all tracks and folders **********************************************

            ImportedTrackContainer container = new ImportedTrackContainer();
            // Only the tracks and waypoints of this single container are written, so this path
            // produces no Folder elements.
            trackLogDatabase.merge(trackIds, folderIds, container);

            if ( !hasMedia ) {

                String folderName, filePath ;
                // A lone selected folder with no loose tracks lends its name to both the Document
                // and the file. Any other selection gets a dated export name.
                if ( trackIds.isEmpty() && folderIds.size() == 1) {
                    folderName = trackLogDatabase.getFolderName(folderIds.get(0));
                    filePath = getUniqueFileName(folderName, outPath, ".kml");
                }
                else {
                    folderName = "export-" + formatter.format(new Date());
                    filePath = getUniqueFileName(folderName, outPath, ".kml") ;
                }

                try {
                    FileOutputStream oss = new FileOutputStream(filePath);

                    boolean status = writeSingleContainer(container, folderName, oss, hasMedia);

                    oss.close();

                    return status ? new Result(filePath, KML_MIME) : new Result();


                } catch (IOException e) {
                    e.printStackTrace();
                    return new Result();
                }

            }
            else {

                ArrayList<Attachment> media = new ArrayList<>();
                // This must run before the KML is written, so that waypoint media lists exist and
                // the flat list follows the description order.
                fetchMedia(container, media);

                String folderName, filePath ;
                if ( trackIds.isEmpty() && folderIds.size() == 1 ) {
                    folderName = trackLogDatabase.getFolderName(folderIds.get(0));
                    filePath = getUniqueFileName(folderName, outPath, ".kmz");
                }
                else {
                    folderName = "export-" + formatter.format(new Date());
                    filePath = getUniqueFileName(folderName, outPath, ".kmz") ;
                }

                try {

                    FileOutputStream oss = new FileOutputStream(filePath);

                    ZipArchiveOutputStream zipOS = new ZipArchiveOutputStream(oss);
                    // UTF-8 entry names plus Unicode extra fields keep non-ASCII file names
                    // readable in the archive.
                    zipOS.setEncoding("UTF-8");
                    zipOS.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);

                    zipOS.putArchiveEntry(new ZipArchiveEntry("document.kml"));

                    // The KML is written into the open document.kml entry, and the stream is left
                    // open for the media entries.
                    boolean status = writeSingleContainer(container, folderName, zipOS, hasMedia);
                    zipOS.closeArchiveEntry();

                    if ( status ){

                        // Media entries are added only after document.kml is complete and its
                        // entry closed.
                        writeMedia(media, zipOS);
                        zipOS.close();

                        return new Result(filePath, KMZ_MIME);
                    }
                    else return new Result() ;

                } catch (IOException e) {
                    e.printStackTrace();
                    return new Result() ;
                }
            }

        }
        else {       // one kmz file with possibly folders ****************************************************

            String folderName, filePath ;
            if ( trackIds.isEmpty() && folderIds.size() == 1 ) {
                folderName = trackLogDatabase.getFolderName(folderIds.get(0));
                filePath = getUniqueFileName(trackLogDatabase.getFolderName(folderIds.get(0)), outPath, ".kmz");
            }
            else {
                folderName = "export-" + formatter.format(new Date());
                filePath = getUniqueFileName(folderName, outPath, ".kmz") ;
            }

            try {
                FileOutputStream oss = new FileOutputStream(filePath);

                ZipArchiveOutputStream zipOS = new ZipArchiveOutputStream(oss);
                zipOS.setEncoding("UTF-8");
                zipOS.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);

                List<Attachment> media = new ArrayList<>() ;

                boolean status ;
                // The document already carries the selected folder's name, so that folder's
                // tracks and subfolders are passed as the top level.
                if ( trackIds.isEmpty() && folderIds.size() == 1 ) {
                    // makeKMZ closes zipOS itself before returning true.
                    status = makeKMZ(trackLogDatabase.getTracksInFolder(folderIds.get(0)), trackLogDatabase.getSubfolders(folderIds.get(0)), folderName, zipOS, hasMedia);
                }
                else {
                    status = makeKMZ(trackIds, folderIds, folderName, zipOS, hasMedia);
                }

                if ( status ) {
                    zipOS.close();
                    return new Result(filePath, KMZ_MIME);
                }
                else return new Result();


            } catch (IOException e) {
                e.printStackTrace();
                return new Result();

            }
        }


    }

    /* POI EXPORT **************************************************************************************************************************/

    // recursive write POIs in current folder

    void writePOIsRecursive(XmlSerializer xos, ImportedPOIContainer container, String folderName, boolean hasMedia) throws IOException {

        // A null folderName means the top level, which is written straight into Document. Nested
        // levels are wrapped in a Folder named after subfolder.name.
        if(folderName != null){
            xos.startTag(null, "Folder");
            xos.startTag(null, "name");
            xos.text(folderName);
            xos.endTag(null, "name");
        }

        for(POI poi: container.pois)
            writePOIPlacemark(xos, poi, hasMedia);


        // POIs come before subfolders, depth first, in the same order fetchMedia collects POI
        // media.
        for(ImportedPOIContainer subfolder: container.folders)
            writePOIsRecursive(xos, subfolder, subfolder.name, hasMedia);

        if ( folderName != null )
            xos.endTag(null, "Folder");
    }

    /**
     * Writes one KML document for the POI hierarchy into oss and returns false on IOException.
     * Like writeSingleContainer, it leaves closing oss to the caller.
     */
    boolean writePOIContainer(ImportedPOIContainer container, String folderName, OutputStream oss, boolean hasMedia) {

        try {
            XmlSerializer zos = Xml.newSerializer();
            zos.setOutput(oss, "UTF-8");
            writeKMLDocumentStart(zos, folderName);
            writePOIsRecursive(zos, container, null, hasMedia);
            writeKMLDocumentEnd(zos);


        } catch (IOException e) {
            return false;
        }

        return true;
    }


    /**
     * Same shapes as write, without a singleFile choice. One POI with no folders and no media
     * gives a .kml named after the POI. With media, the output is a .kmz holding document.kml and
     * the media entries. Otherwise a .kml keeps the folder hierarchy.
     */
    public Result writePOIs(List<Long> poiIds, List<Long> folderIds, String outPath, boolean hasMedia) {

        if ( poiIds.size() == 1 && folderIds.isEmpty() && !hasMedia ) { // single file kml

            long id = poiIds.get(0) ;

            String fname = userPOIDatabase.getPOIName(id) ;
            String filePath = getUniqueFileName(fname, outPath,".kml");

            try {
                FileOutputStream oss = new FileOutputStream(filePath);

                ImportedPOIContainer container = new ImportedPOIContainer() ;
                POI poi = userPOIDatabase.getPOI(id);
                container.pois.add(poi);

                boolean success = writePOIContainer(container, fname, oss, hasMedia);

                oss.close();

                return success ?  new Result(filePath, KML_MIME) : new Result() ;


            } catch (IOException e) {
                e.printStackTrace();
                return new Result();
            }

        }

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String folderName, filePath ;

        boolean success = false ;
        if ( hasMedia ) { // kmz with media


            if ( poiIds.isEmpty() && folderIds.size() == 1) {
                folderName = userPOIDatabase.getFolderName(folderIds.get(0)) ;
                filePath = getUniqueFileName(userPOIDatabase.getFolderName(folderIds.get(0)), outPath, ".kmz");
            }
            else {
                folderName = "export-" + formatter.format(new Date());
                filePath = getUniqueFileName(folderName, outPath, ".kmz") ;
            }


            try {


                List<Attachment> media = new ArrayList<>() ;

                // The selection is loaded as a POI and folder hierarchy, which writePOIsRecursive
                // turns into nested Folder elements.
                ImportedPOIContainer container = userPOIDatabase.getContainer(poiIds, folderIds) ;
                fetchMedia(container, media);

                FileOutputStream oss = new FileOutputStream(filePath);

                ZipArchiveOutputStream zos = new ZipArchiveOutputStream(oss);
                zos.setEncoding("UTF-8");
                zos.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);

                zos.putArchiveEntry(new ZipArchiveEntry("document.kml"));

                success = writePOIContainer(container, folderName, zos, hasMedia);

                zos.closeArchiveEntry();
                if ( success ) {
                    // The flat-list overload is used, so photo numbering follows the same
                    // document-wide counter as the descriptions.
                    writeMedia(media, zos);

                    zos.close();
                    return new Result(filePath, KMZ_MIME);
                }
                else {
                    // The zip is closed even when the KML failed, so the file is finished before
                    // the empty result is returned.
                    zos.close();
                    return new Result();
                }

            } catch (IOException e) {
                e.printStackTrace();
                return new Result();
            }

        }
        else  // kml file without media
        {
            if ( poiIds.isEmpty() && folderIds.size() == 1) {
                folderName = userPOIDatabase.getFolderName(folderIds.get(0)) ;
                filePath = getUniqueFileName(userPOIDatabase.getFolderName(folderIds.get(0)), outPath,".kml");
            }
            else {
                folderName = "export-" + formatter.format(new Date());
                filePath = getUniqueFileName(folderName, outPath, ".kml") ;
            }

            try {


                FileOutputStream oss = new FileOutputStream(filePath);

                // Without media, fetchMedia is skipped, and placemarks never read the POI media
                // lists.
                ImportedPOIContainer container = userPOIDatabase.getContainer(poiIds, folderIds) ;

                success = writePOIContainer(container, folderName, oss, hasMedia);

                oss.close();

                return success ? new Result(filePath, KML_MIME) : new Result();


            } catch (IOException e) {
                e.printStackTrace();
                return new Result();
            }

        }

    }

}
