/*
 * Track-folder picker that backs the FolderSelectionDialog hooks with TrackLogDatabase queries.
 * init fetches the database instance that the query and create methods use, so it has to run
 * before any of them.
 */
package com.misanix.hellaspath.catalog;

import android.os.Bundle;

import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.util.List;

public class TrackFolderSelectionDialog extends FolderSelectionDialog {

    /**
     * The request id is stored under "id" in the arguments.
     */
    public static TrackFolderSelectionDialog newInstance(long requestId) {
        TrackFolderSelectionDialog dialog = new TrackFolderSelectionDialog();

        Bundle args = new Bundle();
        args.putLong("id", requestId);
        dialog.setArguments(args);

        return dialog;
    }

    TrackLogDatabase db ;

    public void init() {
        db = TrackLogDatabase.getInstance(getContext());
    }

    public List<Folder> querySubFolders(long pid) {
        // Returns the child folders of pid, sorted with a fixed TrackSortOptions and not one
        // supplied by the caller.
        return db.readFolders(pid, new TrackSortOptions(0, 0, null));
    }

    @Override
    public void createFolder(String name, long pid) {
        db.createFolder(name, pid);
    }

    @Override
    protected List<Folder> queryFolderPath(long folderId) {
        return db.getFolderPath(folderId);
    }
}
