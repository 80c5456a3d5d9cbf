/*
 * Copies the app's data folders and database files from one storage location to another on a
 * background thread and reports progress through LiveData. move() resolves both storage ids, then
 * the worker posts STARTED, a stream of IN_PROGRESS updates while FileUtil copies each item, and
 * finally FINISHED or FAILED. Observers read these Progress objects from getProgress().
 */
package com.misanix.hellaspath.settings;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.IOException;

public class MoveStorageModel extends AndroidViewModel {

    private static final String TAG = MoveStorageModel.class.getSimpleName() ;
    private final ProgressLiveData data;

    /**
     * One update: state is always set, while total and bytes are set only in IN_PROGRESS updates,
     * where they describe the current item rather than the whole move; this class never sets msg.
     */
    public static class Progress {
        public Progress(State st) {
            this.state = st;
        }

        public State state ;
        public String msg ;
        public long total, bytes;
    }

    public enum State {
        STARTED,
        IN_PROGRESS,
        FINISHED,
        FAILED
    }

    public MoveStorageModel(Application application) {
        super(application);
        data = new ProgressLiveData(application);
    }

    public void move(String src, String dst) {
        data.move(src, dst);
    }

    public LiveData<Progress> getProgress()
    {
        return data;
    }

    public class ProgressLiveData extends LiveData<Progress> {

        Context context ;

        public ProgressLiveData(Context ctx) {
            this.context = ctx ;
        }

        private void move(String srcId, String dstId) {

            // Storage ids are resolved on the calling thread, before the worker starts.
            File src = com.misanix.hellaspath.Application.getStorageFromId(srcId) ;
            File dst = com.misanix.hellaspath.Application.getStorageFromId(dstId) ;


            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        postValue(new Progress(State.STARTED));

                        // Folders are copied first, then the database files; any item absent from
                        // the source is skipped without a post.
                        String [] srcFolders = new String[] { "dems", "themes", "assets", "Pictures", "Audio" };
                        for(int i=0; i<srcFolders.length; i++) {
                            File srcDir = new File(src, srcFolders[i]) ;
                            if ( !srcDir.exists() ) continue;

                            // total is measured once per folder, so bytes restart for each item;
                            // for example, a 10 MB folder followed by a 2 MB database shows 0 to
                            // 10 MB of 10 MB, then 0 to 2 MB of 2 MB.
                            final long total = FileUtil.getTotalFilesSizeInFolder(srcDir) ;
                            File dstDir = new File(dst, srcFolders[i]) ;
                            FileUtil.copyFolder(srcDir, dstDir, true, true, new FileUtil.ProgressCallback() {
                                @Override
                                public void onProgress(long  progress) {
                                    Progress prog = new Progress(State.IN_PROGRESS);
                                    prog.total = total ;
                                    prog.bytes = progress ;
                                    // Because postValue is called from the worker, rapid updates
                                    // can be merged, so observers may see only some of the
                                    // IN_PROGRESS values.
                                    postValue(prog);
                                }
                            });
                        }

                        String [] srcFiles = new String[] { "hellaspath.sqlite", "poi.sqlite", "tracklog.sqlite", "user_pois.sqlite" } ;
                        for(int i=0; i<srcFiles.length; i++) {
                            File srcFile = new File(src, srcFiles[i]) ;
                            if ( !srcFile.exists() ) continue ;
                            File dstFile = new File(dst, srcFiles[i]) ;
                            final long total = srcFile.length();

                            FileUtil.copyFile(srcFile, dstFile, true, true, new FileUtil.ProgressCallback() {
                                @Override
                                public void onProgress(long  progress) {
                                    Progress prog = new Progress(State.IN_PROGRESS);
                                    prog.total = total ;
                                    prog.bytes = progress ;
                                    postValue(prog);
                                }
                            });

                        }

                        postValue(new Progress(State.FINISHED));
                    } catch (IOException e) {
                        e.printStackTrace();
                        postValue(new Progress(State.FAILED));
                    }

                }
            }).start();
        }


    }
}
