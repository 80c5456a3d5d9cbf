package com.misanix.hellaspath.storage;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;

/**
 * Context handed to the database helpers so that their file lives at a path of our choice (the
 * preferred storage folder) instead of the app's private databases folder. The open helper asks
 * for the path through getDatabasePath, so the name it passes is ignored.
 */
public class DatabaseContext extends ContextWrapper {

    private final File databaseFile;

    public DatabaseContext(Context base, File databaseFile) {
        super(base);
        this.databaseFile = databaseFile;
    }

    @Override
    public File getDatabasePath(String name) {
        return databaseFile;
    }
}
