/*
 * Plain description of an asset offered for download; the constructor takes title and description
 * last, after version, while the download fields come before them.
 */
package com.misanix.hellaspath.model;

public class DownloadableAsset {
    public DownloadableAsset(String _id, String _type, String url, String lfn, String rfn, String dir, long version, String _title, String _desc) {
        id = _id ;
        type = _type ;
        title = _title ;
        desc = _desc ;
        downloadUrl = url ;
        localFileName = lfn ;
        downloadFileName = rfn ;
        unzipFolder = dir ;
        this.version = version ;
    }

    public String id ;
    public String type ;
    public String title ;

    public String desc ;
    public String localFileName ;
    public String downloadFileName ;
    public String downloadUrl ;
    public String unzipFolder ;

    public long version ;
}
