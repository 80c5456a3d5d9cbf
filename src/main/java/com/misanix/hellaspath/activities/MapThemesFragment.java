/*
 * Shows a full-screen dialog listing map themes, with the built-in default first and then the
 * themes ThemeManager reports as installed, and passes the picked theme id to a Listener. The
 * floating button opens a system file chooser, and the chosen zip is unpacked into a folder under
 * themes/imported in the preferred storage before the list is rebuilt. Rows whose id starts with
 * "user" get a delete button. onCreate must run before onViewCreated, because the latter reads
 * prefs. The listener is the target fragment when one is set, otherwise the host activity, and it
 * is cleared on detach.
 */
package com.misanix.hellaspath.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.InstalledMapTheme;
import com.misanix.hellaspath.model.MapThemesViewModel;
import com.misanix.hellaspath.model.ThemeManager;
import com.misanix.hellaspath.ui.DroidMapView;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MapThemesFragment extends DialogFragment  {

    private static final String TAG = "MapThemesFragment";
    /**
     * Receives selected theme ids; assigned in onAttach and null after onDetach.
     */
    Listener listener;
    SharedPreferences prefs;

    /**
     * Request code that onActivityResult matches to route the chooser result into the import.
     */
    private static final int KEY_UPLOAD_THEME = 0;
    /**
     * Preference key holding the current theme id; "default" is used when it is unset.
     */
    public static final String KEY_MAP_THEME = "pref.display.map.offline.theme";
    ThemesAdapter adapter;
    RecyclerView themeList;
    FloatingActionButton fab;
    /**
     * Id shown in bold in the list; it is set locally to "default" when the active theme is
     * deleted, and this fragment does not write it back to prefs.
     */
    String currentThemeId;

    private MapThemesViewModel model;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_themes, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        themeList = view.findViewById(R.id.themes_list);
        adapter = new ThemesAdapter();
        themeList.setAdapter(adapter);
        themeList.setLayoutManager(new LinearLayoutManager(getContext()));

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importTheme();
            }
        });


        // hide the import button while scrolling down, show it again when scrolling up
        themeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // A negative dy means the list moved up. The isShown checks keep show and hide
                // from being called again on every scroll event.
                if (dy < 0 && !fab.isShown())
                    fab.show();
                else if(dy > 0 && fab.isShown())
                    fab.hide();
            }
        });

        // prefs is set in onCreate. populate runs after the adapter is attached, so its
        // notifyDataSetChanged reaches the list.
        currentThemeId = prefs.getString(KEY_MAP_THEME, "default");
        adapter.populate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    /**
     * Accepts any openable file type; the result arrives in onActivityResult with
     * KEY_UPLOAD_THEME. A missing file manager produces a toast, and any other failure is only
     * printed.
     */
    void importTheme() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(i, getString(R.string.choose_file)), KEY_UPLOAD_THEME);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.install_file_manager, Toast.LENGTH_SHORT).show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the views of one listitem_select_theme row so binding does not look them up again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title, subTitle;
        public AppCompatImageButton menuBtn;
        public ImageView preview;

        public ViewHolder(View v) {
            super(v);

            title = v.findViewById(R.id.title);
            subTitle = v.findViewById(R.id.subtitle);
            menuBtn = v.findViewById(R.id.menu_btn);
            preview = v.findViewById(R.id.preview);
        }
    }

    public class ThemesAdapter extends RecyclerView.Adapter<ViewHolder>  {

        List<InstalledMapTheme> items = new ArrayList<InstalledMapTheme>() ;

        /**
         * Rebuilds the list with the default theme always at position 0, followed by installed
         * themes in the manager's order. Redrawing every row also refreshes the bold marking after
         * currentThemeId changes.
         */
        public void populate() {
            items.clear();
            ThemeManager mgr = ThemeManager.getInstance();
            items.add(DroidMapView.defaultMapTheme(getContext()));

            List<InstalledMapTheme> themes = mgr.getInstalled(getContext());
            items.addAll(themes) ;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View v = LayoutInflater.from(getContext()).inflate(R.layout.listitem_select_theme, viewGroup, false);

            // Attached once per created view. The position is looked up when the click happens, so
            // it stays correct after the holder is rebound to another row. The click reports the
            // id and closes the dialog.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = themeList.getChildAdapterPosition(v);
                    InstalledMapTheme d = adapter.getItem(position) ;
                    listener.onThemeSelected(d.id);
                    dismiss();
                }
            });

            return new ViewHolder(v) ;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int i) {
            return i ;
        }

        public InstalledMapTheme getItem(int i) {
            return items.get(i) ;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
            InstalledMapTheme info = adapter.getItem(i);
            holder.title.setText(info.title);
            // Resets the typeface first, because a recycled holder may still be bold from the row
            // it showed before.
            holder.title.setTypeface(null, Typeface.NORMAL);

            if(currentThemeId.equals(info.id))
                holder.title.setTypeface(null, Typeface.BOLD);

            if(info.description != null) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(info.description);
            } else holder.subTitle.setVisibility(View.GONE);

            if ( info.previewUrl != null ){
                holder.preview.setVisibility(View.VISIBLE);
                // The preview path is relative to the theme folder. DiskCacheStrategy.NONE keeps
                // Glide from storing this image in its disk cache.
                Glide.with(getContext()).load(new File(info.themeFolder, info.previewUrl))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.preview);
            }
            else
                holder.preview.setVisibility(View.GONE);

            // Only ids starting with "user" get the delete button. Its listener is set again on
            // every bind because holders are reused across rows.
            if(info.id.startsWith("user")) {
                holder.menuBtn.setVisibility(View.VISIBLE);

                holder.menuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.delete_theme_question);
                        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                deleteTheme(info);

                                // If the deleted theme was active, the listener is told to switch
                                // to "default". populate then rebuilds the list without the
                                // removed entry.
                                if(currentThemeId.equals(info.id)) {
                                    currentThemeId = "default";
                                    listener.onThemeSelected(currentThemeId);
                                }

                                adapter.populate();
                            }
                        }).setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                });
            } else holder.menuBtn.setVisibility(View.GONE);
        }

    }

    /**
     * A file counts as a zip if its name ends in ".zip" or its MIME type is application/zip. The
     * target folder name is the file name without its last extension, so "greece.v2.zip" becomes
     * "greece.v2".
     */
    void importTheme(Uri uri) {

        try {
            String type = getActivity().getContentResolver().getType(uri);
            String fileName = FileUtil.getFileNameForUri(getActivity(), uri, false) ;

            boolean isZip = fileName.endsWith(".zip") || (type != null && type.equals("application/zip")) ;
            int dot = fileName.lastIndexOf('.') ;
            String basename = dot >= 0 ? fileName.substring(0, dot) : fileName ;

            if (!isZip) {
                Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
                return;
            }

            File themesFolder = new File(Application.getPreferedStorageFolder(), "themes/imported");
            File out = new File(themesFolder, basename);
            // The trailing separator makes the prefix test require a path strictly inside
            // themes/imported. A basename of ".." resolves to the themes folder and fails the
            // test. A file named ".zip" gives an empty basename, so out is themes/imported itself,
            // which lacks the separator and also fails.
            String themesPath = themesFolder.getCanonicalPath() + File.separator;
            if (!out.getCanonicalPath().startsWith(themesPath)) {
                Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
                return;
            }

            ContentResolver cr = getActivity().getContentResolver() ;
            InputStream is = cr.openInputStream(uri);

            // mkdirs only creates missing folders, so an earlier import with the same basename
            // leaves its folder in place and the new archive is unpacked into it.
            out.mkdirs();

            FileUtil.unzip(is, out, null);

            Toast.makeText(getActivity(), R.string.import_sucess_msg, Toast.LENGTH_SHORT).show();
            adapter.populate();
        }
        catch (IOException e) {
            // Failures to resolve the name, open the stream or unzip all end in the same failure
            // toast.
            Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Uri uri ;
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case KEY_UPLOAD_THEME:
                    uri = data.getData();
                    importTheme(uri);
                    break;
            }
        }

    }

    void deleteTheme(InstalledMapTheme theme) {
        // Removes the theme's folder through FileUtil; the caller refreshes the list.
        FileUtil.deleteFolder(new File(theme.themeFolder));
    }

    public interface Listener {
        void onThemeSelected(String theme) ;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // If the chosen object does not implement Listener, the cast throws ClassCastException.
        Fragment parent = getTargetFragment();
        if ( parent != null )
            listener = (Listener)parent;
        else
            listener = (Listener)context;

    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }

}
