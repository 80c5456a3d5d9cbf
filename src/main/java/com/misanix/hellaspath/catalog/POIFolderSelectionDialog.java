/*
 * Supplies folder data to the generic folder picker from the user POI database. init obtains the
 * database, and the other hooks read subfolders, read the path to a folder and create folders
 * through it. Each hook uses db, so init has to run before any of them.
 */
package com.misanix.hellaspath.catalog;

import android.os.Bundle;

import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.storage.UserPOIDatabase;

import java.util.List;

public class POIFolderSelectionDialog extends FolderSelectionDialog {

    UserPOIDatabase db ;

    public static POIFolderSelectionDialog newInstance(long id) {
        POIFolderSelectionDialog fragment = new POIFolderSelectionDialog() ;

        Bundle args = new Bundle() ;
        args.putLong("id", id);
        fragment.setArguments(args);

        return fragment ;
    }

    @Override
    public void init() {
        db = UserPOIDatabase.getInstance(getContext());
    }

    @Override
    public List<Folder> querySubFolders(long fid) {
        return db.readFolders(fid, new POISortOptions(0, 0, null));
    }

    @Override
    public void createFolder(String name, long parentId) {
        db.createFolder(name, parentId);
    }

    @Override
    protected List<Folder> queryFolderPath(long fid) {
        return db.getFolderPath(fid);
    }
}
