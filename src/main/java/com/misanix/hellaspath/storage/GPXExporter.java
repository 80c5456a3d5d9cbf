/*
 * Turns recorded tracks, their waypoints and saved POIs into GPX 1.1 XML, either as a single .gpx
 * file or as a zip archive that can also hold the photo and audio files attached to waypoints and
 * POIs. The public write and writePOIs methods pick an output shape from the selection and flags,
 * then build in-memory containers from the two databases. The static write overloads serialize a
 * container to any stream, emitting hp:link names for attachments. fetchMedia fills the attachment
 * lists from the databases, and writeMedia copies the files into the zip under names built the
 * same way. fetchMedia must run before serialization, and the GPX zip entry must be closed before
 * writeMedia opens new entries.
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

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.xmlpull.v1.XmlSerializer;

/**
 * Single shared exporter. Tracks come in through the inherited write contract, and POIs through
 * writePOIs. Both hand their outcome back as a Result that carries a file path and MIME type, or
 * is empty on failure.
 */
public class GPXExporter extends Exporter {


    /**
     * Created by the first getInstance call and reused afterwards, so the Context passed to later
     * calls has no effect.
     */
    static GPXExporter instance;

    /**
     * Database handles used by the instance methods; the static fetchMedia helpers look up their
     * own handles through the application context instead.
     */
    TrackLogDatabase trackLogDatabase;
    UserPOIDatabase userPOIDatabase;

    public static GPXExporter getInstance(Context context) {
        if (instance == null) {
            instance = new GPXExporter(context);
        }
        return instance;
    }

    GPXExporter(Context context) {
        trackLogDatabase = TrackLogDatabase.getInstance(context);
        userPOIDatabase = UserPOIDatabase.getInstance(context);
    }



    /**
     * Reported in the Result so the caller knows whether a plain GPX file or a zip archive was
     * produced.
     */
    private static final String GPX_MIME =  "application/gpx+xml";
    private static final String ZIP_MIME = "application/zip";

    /**
     * For a content URI, it asks the ContentResolver for the MIME type and MimeTypeMap for its
     * extension, then numbers the name with no. For example, no 2 with image/jpeg gives
     * Image_002.jpg. For a file path it returns the last path component, and no is ignored, so
     * /sdcard/a/b.jpg gives b.jpg.
     */
    private static String getMediaName(String currentPath, int no) {
        String new_name;
        if (currentPath.startsWith("content:/")) { // content URI
            Context ctx = Application.getContext() ;
            ContentResolver cr = ctx.getContentResolver();
            Uri uri = Uri.parse(currentPath);
            MimeTypeMap map = MimeTypeMap.getSingleton();
            String ext = map.getExtensionFromMimeType(cr.getType(uri)) ;

            // %03d pads the counter to three digits, so names sort in attachment order up to 999.
            new_name = String.format("Image_%03d.%s", no, ext) ;
        } else {
            File f = new File(currentPath);
            new_name = f.getName();
        }
        return new_name ;
    }

    /**
     * Serializes tracks and then waypoints into one gpx element on the given stream and returns
     * false if the serializer throws IOException. The stream is left open, so callers can write
     * this into a zip entry and keep adding entries after it.
     */
    public static boolean write(ImportedTrackContainer container, OutputStream outputStream) {

        try {

            XmlSerializer serializer = Xml.newSerializer();

            serializer.setOutput(outputStream, "UTF-8");

            // start DOCUMENT
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // open tag: <gpx>
            serializer.startTag(null, "gpx");

            serializer.attribute(null, "version", "1.1") ;
            serializer.attribute(null, "creator", "HellasPath android");
            serializer.attribute(null, "xmlns", "http://www.topografix.com/GPX/1/0");
            // The hp prefix declared here is the one the hp:link elements inside extensions rely
            // on, since tags are written with a null namespace and a literal prefixed name.
            serializer.attribute(null, "xmlns:hp", "http://www.trailapp.example/app/");

            for( ImportedTrackContainer.Track trk: container.tracks) {

                // Tracks without points are skipped entirely, which guarantees that at least one
                // trkseg is open when the point loop ends.
                if ( trk.pts.isEmpty()) continue ;

                serializer.startTag(null, "trk");

                if ( trk.name != null ) {
                    serializer.startTag(null, "name");
                    serializer.text(trk.name);
                    serializer.endTag(null, "name");
                }

                // -1 marks that no segment has been opened yet, so the first point opens a trkseg
                // without closing one.
                int current_segment = -1 ;

                for( TrackPoint pt: trk.pts) {

                    // A new trkseg starts whenever the segment number differs from the previous
                    // point's. Segments 0,0,1 give two trkseg elements, while 0,1,0 give three,
                    // because points are never regrouped.
                    if ( pt.segment != current_segment ) {
                        if ( current_segment != -1 )
                            serializer.endTag(null, "trkseg");
                        serializer.startTag(null, "trkseg");
                        current_segment = pt.segment ;
                    }

                    serializer.startTag(null, "trkpt");
                    serializer.attribute(null, "lat", String.valueOf(pt.lat)) ;
                    serializer.attribute(null, "lon", String.valueOf(pt.lon));

                    if ( pt.hasElevation() ) {
                        serializer.startTag(null, "ele");
                        serializer.text(String.valueOf(pt.ele));
                        serializer.endTag(null, "ele");
                    }

                    if ( pt.hasTime() ) {
                        serializer.startTag(null, "time");
                        serializer.text(formatTime(pt.ts));
                        serializer.endTag(null, "time");
                    }

                    serializer.endTag(null, "trkpt");
                }

                // Closes the segment still open after the last point, then the track.
                serializer.endTag(null, "trkseg");
                serializer.endTag(null, "trk");
            }

            // Waypoints follow all tracks in the output, each with optional ele, time, name and
            // desc children written only when present and non-empty.
            for (  WayPoint wp: container.waypoints ) {
                serializer.startTag(null, "wpt");
                serializer.attribute(null, "lat", String.valueOf(wp.lat)) ;
                serializer.attribute(null, "lon", String.valueOf(wp.lon));

                if ( wp.hasElevation() ) {
                    serializer.startTag(null, "ele");
                    serializer.text(String.valueOf(wp.ele));
                    serializer.endTag(null, "ele");
                }

                if ( wp.hasTime() ) {
                    serializer.startTag(null, "time");
                    serializer.text(formatTime(wp.ts));
                    serializer.endTag(null, "time");
                }

                if ( wp.name != null && !wp.name.isEmpty() ) {
                    serializer.startTag(null, "name");
                    serializer.text(wp.name);
                    serializer.endTag(null, "name");
                }

                if ( wp.desc != null && !wp.desc.isEmpty() ) {
                    serializer.startTag(null, "desc");
                    serializer.text(wp.desc);
                    serializer.endTag(null, "desc");
                }

                // Attachment links go into extensions. They are only present when fetchMedia
                // filled wp.media beforehand.
                if ( wp.media != null && !wp.media.isEmpty() ) {
                    serializer.startTag(null, "extensions");
                    int media_no = 1 ; // shared by images and audio

                    for( Attachment med: wp.media ) {
                        String new_name = null;
                        String currentPath = med.path;
                        if (med.type == TrackLogDatabase.ATTACHMENT_PHOTO ) { // image
                            boolean content = currentPath.startsWith("content:/") ;
                            new_name = "file://photos/" + (content ? wp.id + "_" : "") + getMediaName(currentPath, content ? media_no++ : media_no) ;
                        } else if ( med.type == TrackLogDatabase.ATTACHMENT_AUDIO ) { // audio
                            // Audio also advances the shared counter. Because fetchMedia adds
                            // photos before audio, photo numbering still matches the per-photo
                            // counter that writeMedia uses for zip entry names.
                            new_name = "file://audio/" + getMediaName(currentPath, media_no++) ;
                        }

                        serializer.startTag(null, "hp:link");
                        serializer.text(new_name);
                        serializer.endTag(null, "hp:link");
                    }

                    serializer.endTag(null, "extensions");
                }

                serializer.endTag(null, "wpt");
            }


            serializer.endTag(null, "gpx");

            serializer.endDocument();

        }
        catch (IOException e) {
            e.printStackTrace();
            return false ;
        }

        return true;
    }

    /**
     * Flattens a folder tree depth-first: a container's own POIs come before those of its
     * subfolders, and subfolders are taken in list order.
     */
    static void collectPOIs(ImportedPOIContainer cnt, List<POI> pois) {
        pois.addAll(cnt.pois);
        for( ImportedPOIContainer f: cnt.folders )
            collectPOIs(f, pois);

    }

    /**
     * Same layout as the track overload but with POIs only. The folder tree is flattened first, so
     * folder structure does not appear in the GPX output.
     */
    public static boolean write(ImportedPOIContainer container, OutputStream outputStream) {

        try {

            List<POI> pois = new ArrayList<>() ;
            collectPOIs(container, pois);

            XmlSerializer serializer = Xml.newSerializer();

            serializer.setOutput(outputStream, "UTF-8");

            // start DOCUMENT
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            // open tag: <gpx>
            serializer.startTag(null, "gpx");

            serializer.attribute(null, "version", "1.1") ;
            serializer.attribute(null, "creator", "HellasPath android");
            serializer.attribute(null, "xmlns", "http://www.topografix.com/GPX/1/0");
            serializer.attribute(null, "xmlns:hp", "http://www.trailapp.example/app/");

            for (  POI wp: pois ) {
                serializer.startTag(null, "wpt");
                serializer.attribute(null, "lat", String.valueOf(wp.coords.getLatitude()));
                serializer.attribute(null, "lon", String.valueOf(wp.coords.getLongitude()));

                // ele and time are nullable objects on POI, so presence is tested by null rather
                // than by the hasElevation and hasTime checks used for waypoints.
                if ( wp.ele != null ) {
                    serializer.startTag(null, "ele");
                    serializer.text(String.valueOf(wp.ele));
                    serializer.endTag(null, "ele");
                }

                if ( wp.time != null ) {
                    serializer.startTag(null, "time");
                    serializer.text(formatTime(wp.time));
                    serializer.endTag(null, "time");
                }

                if ( wp.name != null && !wp.name.isEmpty() ) {
                    serializer.startTag(null, "name");
                    serializer.text(wp.name);
                    serializer.endTag(null, "name");
                }

                if ( wp.desc != null && !wp.desc.isEmpty() ) {
                    serializer.startTag(null, "desc");
                    serializer.text(wp.desc);
                    serializer.endTag(null, "desc");
                }

                if ( wp.media != null && !wp.media.isEmpty() ) {
                    serializer.startTag(null, "extensions");
                    int media_no = 1 ; // shared by images and audio

                    for( Attachment med: wp.media ) {
                        String new_name = null;
                        String currentPath = med.path;
                        if (med.type == UserPOIDatabase.ATTACHMENT_PHOTO ) { // image
                            boolean content = currentPath.startsWith("content:/") ;
                            // Naming follows the track overload, so each link matches the entry
                            // name that writeMedia(ImportedPOIContainer, ...) creates for the same
                            // attachment.
                            new_name = "file://photos/" + (content ? wp.id + "_" : "") + getMediaName(currentPath, content ? media_no++ : media_no) ;
                        } else if ( med.type == UserPOIDatabase.ATTACHMENT_AUDIO ) { // audio
                            new_name = "file://audio/" + getMediaName(currentPath, media_no++) ;
                        }

                        serializer.startTag(null, "hp:link");
                        serializer.text(new_name);
                        serializer.endTag(null, "hp:link");
                    }

                    serializer.endTag(null, "extensions");
                }

                serializer.endTag(null, "wpt");
            }

            serializer.endTag(null, "gpx");

            serializer.endDocument();

        }
        catch (IOException e) {
            e.printStackTrace();
            return false ;
        }

        return true;
    }

    /**
     * Copies each waypoint's attachments into the zip under path + photos/ or path + audio/,
     * mirroring the link names emitted by write. wp.media must already be filled, as fetchMedia
     * does.
     */
    void writeMedia(ImportedTrackContainer cnt, ZipArchiveOutputStream zos, String path) throws IOException {

        for( WayPoint wp: cnt.waypoints) {
            // The counter restarts for each waypoint and advances only for content-URI photos. The
            // wp.id prefix keeps these numbered names distinct across waypoints.
            int img_no = 1 ;
            for (Attachment att : wp.media) {
                if (att.type == TrackLogDatabase.ATTACHMENT_PHOTO) { // image
                    if ( att.path.startsWith("content:/")) {
                        InputStream istream = Application.getContext().getContentResolver().openInputStream(Uri.parse(att.path));
                        // Content URIs have no file name, so the entry name is rebuilt with
                        // getMediaName from the same id and counter that write used for the link.
                        ZipArchiveEntry e = new ZipArchiveEntry(path + "photos/" + wp.id + "_" + getMediaName(att.path, img_no++));
                        zos.putArchiveEntry(e);
                        FileUtil.copyFile(istream, zos, null);
                        istream.close() ;
                        zos.closeArchiveEntry();
                    } else {
                        File source_file = new File(att.path);
                        // File-based photos keep their own file name, matching the link text,
                        // which also uses only the name.
                        ZipArchiveEntry e = new ZipArchiveEntry(path + "photos/" + source_file.getName());
                        zos.putArchiveEntry(e);
                        FileUtil.copyFile(new FileInputStream(source_file), zos, null);
                        zos.closeArchiveEntry();
                    }
                } else if (att.type == TrackLogDatabase.ATTACHMENT_AUDIO) { // audio
                    File source_file = new File(att.path);
                    ZipArchiveEntry e = new ZipArchiveEntry(path + "audio/" + source_file.getName());
                    zos.putArchiveEntry(e);
                    FileUtil.copyFile(new FileInputStream(source_file), zos, null);
                    zos.closeArchiveEntry();
                }
            }
        }
    }

    /**
     * Zip entries go at the archive root next to pois.gpx. POIs of subfolders are
     * visited too.
     */
    void writeMedia(ImportedPOIContainer cnt, ZipArchiveOutputStream zos) throws IOException {

        for( POI wp: cnt.pois) {
            // As with tracks, numbering restarts per POI and only content-URI photos advance it;
            // the POI id prefix separates equal numbers.
            int img_no = 1 ;
            for (Attachment att : wp.media) {
                if (att.type == UserPOIDatabase.ATTACHMENT_PHOTO) { // image
                    if ( att.path.startsWith("content:/")) {
                        InputStream istream = Application.getContext().getContentResolver().openInputStream(Uri.parse(att.path));
                        ZipArchiveEntry e = new ZipArchiveEntry("photos/" + wp.id + "_" + getMediaName(att.path, img_no++));
                        zos.putArchiveEntry(e);
                        FileUtil.copyFile(istream, zos, null);
                        istream.close() ;
                        zos.closeArchiveEntry();
                    } else {
                        File source_file = new File(att.path);
                        ZipArchiveEntry e = new ZipArchiveEntry("photos/" + source_file.getName());
                        zos.putArchiveEntry(e);
                        FileUtil.copyFile(new FileInputStream(source_file), zos, null);
                        zos.closeArchiveEntry();
                    }
                } else if (att.type == UserPOIDatabase.ATTACHMENT_AUDIO) { // audio
                    File source_file = new File(att.path);
                    ZipArchiveEntry e = new ZipArchiveEntry("audio/" + source_file.getName());
                    zos.putArchiveEntry(e);
                    FileUtil.copyFile(new FileInputStream(source_file), zos, null);
                    zos.closeArchiveEntry();
                }
            }
        }
        for( ImportedPOIContainer f: cnt.folders )
            writeMedia(f, zos);
    }

    /**
     * Writes one GPX entry per track, then recurses into each folder with the folder name appended
     * to the path, so the folder tree becomes the zip's directory tree. It returns false on the
     * first serializer failure or IOException, leaving the archive partly written.
     */
    boolean compress(List<Long> tracks, List<Long> folders, ZipArchiveOutputStream zos, String path, boolean includeMedia) {

        // A null path means the archive root. Otherwise entries go under path/. For example,
        // folder Hikes holding track Day1 yields Hikes/Day1.gpx, and the nested call receives
        // Hikes as path.
        String prefix = path == null ? "" : path + "/" ;

        try {
            for( long id: tracks) {

                String track_name = trackLogDatabase.getTrackName(id);
                ZipArchiveEntry e = new ZipArchiveEntry(prefix + track_name + ".gpx");
                zos.putArchiveEntry(e);

                ImportedTrackContainer cnt = new ImportedTrackContainer() ;
                ArrayList<TrackPoint> pts = trackLogDatabase.getTrackPoints(id) ;
                cnt.waypoints = trackLogDatabase.getWaypoints(id) ;

                // Media must be fetched before serialization, or the waypoints carry no
                // attachments and no hp:link elements are written.
                if ( includeMedia ) fetchMedia(cnt) ;

                cnt.tracks.add(new ImportedTrackContainer.Track(track_name, pts)) ;


                if (!write(cnt, zos) )
                    return false ;

                // The GPX entry is closed before writeMedia adds photo and audio entries, because
                // the zip stream holds one open entry at a time.
                zos.closeArchiveEntry();

                // Media entries share the track's prefix, so files of tracks in the same folder
                // land in one photos/ or audio/ directory.
                if ( includeMedia )
                    writeMedia(cnt, zos, prefix);
            }

            for( long id: folders ) {

                String name = trackLogDatabase.getFolderName(id);
                List<Long> relatedTracks = trackLogDatabase.getTracksInFolder(id);
                List<Long> relatedFolders = trackLogDatabase.getSubfolders(id);

                // Recursing with prefix + name nests one directory level per folder; the nested
                // call adds its own trailing slash.
                if ( !compress(relatedTracks, relatedFolders, zos, prefix + name, includeMedia) )
                    return false ;

            }
        } catch (IOException e) {
            e.printStackTrace();
            return false ;
        }

        return true ;
    }

    /**
     * Replaces each waypoint's attachment list with its photos, followed by at most one audio
     * clip. That order is the one the link and entry numbering depends on.
     */
    private static void fetchMedia(ImportedTrackContainer cnt) {
        TrackLogDatabase db = TrackLogDatabase.getInstance(Application.getContext()) ;
        for( WayPoint wp: cnt.waypoints ) {
            wp.media = new ArrayList<>();
            wp.media.addAll(db.getPhotos(wp.id));
            Attachment aud = db.getAudio(wp.id);
            if (aud != null)
                wp.media.add(aud);
        }
    }

    /**
     * Visits subfolders before the container's own POIs. Every POI in the tree gets a fresh list
     * of photos followed by an optional audio clip.
     */
    private static void fetchMedia(ImportedPOIContainer cnt) {
        UserPOIDatabase db = UserPOIDatabase.getInstance(Application.getContext()) ;
        for( ImportedPOIContainer f: cnt.folders )
            fetchMedia(f);
        for( POI wp: cnt.pois ) {
            wp.media = new ArrayList<>();
            wp.media.addAll(db.getPhotos(wp.id));
            Attachment aud = db.getAudio(wp.id);
            if (aud != null)
                wp.media.add(aud);
        }
    }

    /**
     * There are three shapes. A lone track without media becomes one .gpx named after the track.
     * dump_to_single_file merges everything into one .gpx, or into a zip with merged.gpx and
     * media. Otherwise a zip holds one .gpx per track in folder directories. An empty Result
     * signals failure.
     */
    @Override
    public Result write(List<Long> tracks, List<Long> folders, String destination_dir,
                              boolean dump_to_single_file, boolean include_media) {
        String name ;

        // This shortcut ignores dump_to_single_file, since one track already yields a single file,
        // and it never fetches media.
        if ( tracks.size() == 1 && folders.isEmpty() && !include_media ) { // exporting a single track
            long id = tracks.get(0) ;
            String track_name = trackLogDatabase.getTrackName(id);

            String filename = getUniqueFileName(track_name, destination_dir, ".gpx");

            try {
                OutputStream ostr = new FileOutputStream(filename);
                ImportedTrackContainer cnt = new ImportedTrackContainer() ;
                ArrayList<TrackPoint> pts = trackLogDatabase.getTrackPoints(id) ;
                cnt.waypoints = trackLogDatabase.getWaypoints(id) ;
                cnt.tracks.add(new ImportedTrackContainer.Track(track_name, pts)) ;

                boolean res = write(cnt, ostr);

                if ( !res )
                    return new Result();

                return new Result(filename, GPX_MIME); // GPX mime
            } catch (IOException e) {
                e.printStackTrace();
                return new Result() ;
            }
        }

        // Used for the fallback name export- followed by day-month-year when the selection is not
        // a single folder.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");


        if ( dump_to_single_file ) { // merge everything into a single gpx file

            ImportedTrackContainer cnt = new ImportedTrackContainer() ;
            // merge fills the container with every selected track and the contents of the selected
            // folders.
            trackLogDatabase.merge(tracks, folders, cnt) ;

            if ( include_media ) fetchMedia(cnt) ;

            // Only a selection of exactly one folder and no tracks is named after the folder;
            // anything else gets the dated name.
            if ( tracks.isEmpty() && folders.size() == 1 )
                name = trackLogDatabase.getFolderName(folders.get(0));
            else
                name = "export-" + format.format(new Date());

            if ( include_media ) { // create a zip with the merged file and its media

                String filename = getUniqueFileName(name, destination_dir, ".zip");

                try {
                    OutputStream ostr = new FileOutputStream(filename);

                    ZipArchiveOutputStream zos = new ZipArchiveOutputStream(ostr);
                    zos.setEncoding("UTF-8");
                    zos.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);
                    // merged.gpx sits at the archive root, and writeMedia gets an empty path so
                    // photos/ and audio/ sit beside it, where the relative hp:link names point.
                    ZipArchiveEntry e = new ZipArchiveEntry("merged.gpx") ;
                    zos.putArchiveEntry(e);
                    boolean res = GPXExporter.write(cnt, zos);
                    zos.closeArchiveEntry();

                    if ( !res )
                        return new Result() ;

                    writeMedia(cnt, zos, "");
                    zos.flush();
                    zos.close(); // also closes ostr
                    return new Result(filename, ZIP_MIME);
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            } else {

                String filename = getUniqueFileName(name, destination_dir, ".gpx");

                try {
                    OutputStream ostr = new FileOutputStream(filename);

                    boolean res = GPXExporter.write(cnt, ostr);

                    if (res) return new Result(filename, GPX_MIME);
                    else
                        return new Result();
                } catch ( IOException e ) {
                    e.printStackTrace();
                }
            }

            // Reached only when either branch above caught an IOException.
            return  new Result() ;

        } else {

            // Same naming rule as the merged case; here the name becomes the zip file, while the
            // entries inside take their track and folder names.
            if ( tracks.isEmpty() && folders.size() == 1 )
                name = trackLogDatabase.getFolderName(folders.get(0));
            else
                name = "export-" + format.format(new Date());


            try {

                String filename = getUniqueFileName(name, destination_dir, ".zip");

                OutputStream ostr = new FileOutputStream(filename);
                ZipArchiveOutputStream zos = new ZipArchiveOutputStream(ostr);
                zos.setEncoding("UTF-8");
                zos.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);
                // A null path makes compress start at the archive root. include_media is passed
                // down so each track's media sits next to its GPX entry.
                boolean success = compress(tracks, folders, zos, null, include_media);
                if ( !success ) return new Result() ;

                zos.flush();
                zos.close();
                ostr.close();

                return new Result(filename, ZIP_MIME); // zip mime
            } catch (IOException e) {
                e.printStackTrace();
                return new Result() ;
            }
        }
    }

    /**
     * Mirrors write for POIs, with one difference: POIs are never split into per-item files.
     * Without media, the whole selection becomes one .gpx. With media, it becomes a zip holding
     * pois.gpx and the files.
     */
    public Result writePOIs(List<Long> pois, List<Long> folders, String destination_dir, boolean include_media){

        // A lone POI without media becomes a .gpx named after the POI, with its own name read
        // separately from the POI record.
        if ( pois.size() == 1 && folders.isEmpty() && !include_media ) { // exporting a single POI
            long id = pois.get(0) ;
            POI poi = userPOIDatabase.getPOI(id);
            String poi_name = userPOIDatabase.getPOIName(id);

            String filename = getUniqueFileName(poi_name, destination_dir, ".gpx");

            try {
                OutputStream ostr = new FileOutputStream(filename);
                ImportedPOIContainer cnt = new ImportedPOIContainer() ;
                cnt.pois.add(poi) ;

                boolean res = write(cnt, ostr);
                ostr.close();

                if ( res )
                    return new Result(filename, GPX_MIME); // GPX mime
                else
                    return new Result() ;
            } catch (IOException e) {
                e.printStackTrace();
                return new Result() ;
            }
        }

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");

        String filename ;

        // Without media, there is no need for a zip or for fetchMedia, so the container from
        // getContainer is written as it is.
        if ( !include_media ) { // create a single gpx file

            if ( pois.isEmpty() && folders.size() == 1 )
                filename = userPOIDatabase.getFolderName(folders.get(0));
            else
                filename = "export-" + format.format(new Date());

            filename= getUniqueFileName(filename, destination_dir, ".gpx");

            try {
                OutputStream ostr = new FileOutputStream(filename);
                // getContainer assembles the selected POIs and folders into one container tree,
                // which the static write then flattens.
                ImportedPOIContainer cnt = userPOIDatabase.getContainer(pois, folders);

                boolean res = GPXExporter.write(cnt, ostr);

                if (res) return new Result(filename, GPX_MIME);
                else return new Result();

            } catch (IOException e) {
                e.printStackTrace();
            }

            return new Result() ;


        } else {

            if ( pois.isEmpty() && folders.size() == 1 )
                filename = userPOIDatabase.getFolderName(folders.get(0));
            else
                filename = "export-" + format.format(new Date());

            try {

                filename= getUniqueFileName(filename, destination_dir, ".zip");

                OutputStream ostr = new FileOutputStream(filename);
                ZipArchiveOutputStream zos = new ZipArchiveOutputStream(ostr);
                zos.setEncoding("UTF-8");
                zos.setCreateUnicodeExtraFields(ZipArchiveOutputStream.UnicodeExtraFieldPolicy.ALWAYS);

                ImportedPOIContainer cnt = userPOIDatabase.getContainer(pois, folders);
                // Attachments are loaded for the whole folder tree before serialization, so the
                // hp:link elements in pois.gpx and the entries added by writeMedia come from the
                // same lists.
                fetchMedia(cnt);

                ZipArchiveEntry e = new ZipArchiveEntry("pois.gpx") ;
                zos.putArchiveEntry(e);
                boolean res = GPXExporter.write(cnt, zos);
                zos.closeArchiveEntry();

                if ( !res ) return new Result() ;

                // Runs after the pois.gpx entry is closed. It walks the same tree, so each link
                // written above has a matching entry at the archive root.
                writeMedia(cnt, zos);

                zos.flush();
                zos.close(); // also closes ostr

                return new Result(filename, ZIP_MIME);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return new Result() ;
        }

    }
}
