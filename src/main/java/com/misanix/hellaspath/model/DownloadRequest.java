/*
 * Plain holder for one download job; the constructor takes url, local file name, download file
 * name, unzip folder, update flag and total bytes, an order that differs from the fields.
 */
package com.misanix.hellaspath.model;

public class DownloadRequest {

    public DownloadRequest(String _id, String _title, String url, String lfn, String rfn, String dir, boolean update, Long tb) {
        id = _id ;
        title = _title ;
        downloadUrl = url ;
        localFileName = lfn ;
        downloadFileName = rfn ;
        unzipFolder = dir ;
        totalBytes = tb ;
        isUpdate = update ;
    }

    public String id ;
    public String title ;
    public String localFileName ;
    public String downloadFileName ;
    public String downloadUrl ;
    public String unzipFolder ;

    public boolean isUpdate ;
    public Long totalBytes ;
}
