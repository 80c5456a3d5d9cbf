/*
 * Full-screen dialog that lists vector map themes: the built-in default first, then the themes
 * ThemeManager reports as installed, with the current one in bold. Tapping a row hands its id to
 * the Listener and closes the dialog. The fab opens the system content picker; a picked zip is
 * unpacked into themes/imported/<name> under preferred storage, and then the list is rebuilt.
 * Themes whose id starts with "user" get a button that deletes their folder after confirmation.
 * The Listener comes from the target fragment if one is set, else from the host context, and
 * exists only between onAttach and onDetach.
 */
package com.misanix.hellaspath.map.controls;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.FragmentThemesBinding;
import com.misanix.hellaspath.map.DroidMapView;
import com.misanix.hellaspath.model.InstalledMapTheme;
import com.misanix.hellaspath.storage.ThemeManager;
import com.misanix.hellaspath.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Select vector map theme
 */

public class MapThemesFragment extends DialogFragment {

    private static final String TAG = "MapThemesFragment";
    /**
     * The same key MapDisplayPreferenceFragment uses for its theme entry. This class only reads
     * it, falling back to "default" when unset.
     */
    public static final String KEY_MAP_THEME = "pref.display.map.offline.theme" ;

    FragmentThemesBinding binding ;
    ThemesAdapter adapter ;
    SharedPreferences prefs ;
    /**
     * Id of the row shown in bold. It is read from preferences in onViewCreated and changed here
     * only when the current theme is deleted.
     */
    String currentThemeId  ;

    public MapThemesFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // The adapter is created after the binding exists; its rows are filled at the end of this
        // method.
        adapter = new ThemesAdapter() ;
        binding.themesList.setAdapter(adapter);
        binding.themesList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectThemeLauncher.launch("*/*");
            }
        });

        // Hides the fab when the list of themes is scrolled down and shows it again when scrolled up.
        binding.themesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy < 0 && !binding.fab.isShown()) {
                    binding.fab.show();
                } else if (dy > 0 && binding.fab.isShown()) {
                    binding.fab.hide();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });

        binding.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Pads the content by the top and bottom system-bar insets so it stays clear of both bars.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            binding.mainContentContainer.setPadding(0,insets.top,0,insets.bottom);

            // For example, at density 2.75 with a 48px bottom inset, the margin is 44 + 48 = 92px.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.fab.getLayoutParams();
            // keep a 16dp margin above the bottom system bar inset
            params.bottomMargin = (int)(16f * getResources().getDisplayMetrics().density) +insets.bottom;
            binding.fab.setLayoutParams(params);

            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });

        // Must be read before populate, because onBindViewHolder compares every row id with it.
        currentThemeId = prefs.getString(KEY_MAP_THEME, "default");
        adapter.populate();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so prefs is ready when the current theme id is read.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentThemesBinding.inflate(inflater, container, false);

        // Requests dark status-bar icons, suited to a light background behind the bar.
        if ( getDialog().getWindow() != null )
            WindowCompat.getInsetsController(getDialog().getWindow(), getDialog().getWindow().getDecorView()).setAppearanceLightStatusBars(true);

        return binding.getRoot();
    }

    public interface Listener {
        void onThemeSelected(String themeId) ;
    }


    Listener listener ;

    /**
     * Registered in a field initializer, during construction, because activity-result launchers
     * must be registered before the fragment is created. GetContent yields null when the picker is
     * cancelled, and importTheme then returns at once.
     */
    ActivityResultLauncher<String> selectThemeLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    importTheme(uri);
                }
            });


    /**
     * The theme id is the file name without its last extension: for example "alps.v2.zip" gives
     * "alps.v2", and a name without a dot is used whole.
     */
    void importTheme(Uri uri)  {
        if ( uri == null ) return ;

        try {
            ContentResolver cr = requireActivity().getContentResolver();
            String mimeType = cr.getType(uri);

            String fileName = FileUtil.getFileNameForUri(getActivity(), uri, false);
            // A file counts as a zip by its name ending or by the resolver's MIME type. Anything
            // else gets the failure toast and is never opened.
            boolean isZip = fileName.endsWith(".zip") || (mimeType != null && mimeType.equals("application/zip"));
            int dotPos = fileName.lastIndexOf('.');
            String themeId = dotPos >= 0 ? fileName.substring(0, dotPos) : fileName;


            if ( isZip ) {
                InputStream is = getActivity().getContentResolver().openInputStream(uri) ;
                // Importing another file with the same name targets the same folder.
                File themeFolder = new File(Application.getPreferedStorageFolder(), "themes/imported/" + themeId) ;
                themeFolder.mkdirs();
                FileUtil.unzip(is, themeFolder, null);
                Toast.makeText(getActivity(), R.string.import_sucess_msg, Toast.LENGTH_SHORT).show();
                // The rebuild queries ThemeManager again, so the list shows whatever it now
                // reports as installed.
                adapter.populate();
            } else
                Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT).show();

        } catch ( IOException e ) {
            // Any IOException from opening or unpacking the stream only shows the failure toast;
            // the list is not rebuilt.
            Toast.makeText(getActivity(), R.string.import_failed_msg, Toast.LENGTH_SHORT) .show();
        }

    }

    /**
     * Removes only the theme's folder; the caller handles the current-theme fallback and the list
     * rebuild.
     */
    void deleteTheme(InstalledMapTheme theme) {

        FileUtil.deleteFolder(new File(theme.themeFolder));
    }


    public class ThemesAdapter extends RecyclerView.Adapter<ThemesAdapter.ViewHolder> {
        /**
         * Order is the built-in default at index 0, then installed themes in the order
         * ThemeManager returns them.
         */
        List<InstalledMapTheme> items = new ArrayList<>() ;

        ThemesAdapter() {

        }

        /**
         * Clears and refills the list, then signals a full change so every visible row rebinds
         * against the current currentThemeId.
         */
        public void populate() {
            this.items.clear();
            this.items.add(DroidMapView.defaultMapTheme(getContext())) ;
            this.items.addAll(ThemeManager.getInstance().getInstalled(getContext())) ;

            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ThemesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_select_theme, parent, false);
            // The handler is attached once per inflated view, and the position is looked up at
            // click time because a recycled view may show a different item than when it was
            // created.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = binding.themesList.getChildAdapterPosition(view);
                    InstalledMapTheme item = adapter.getItem(pos) ;
                    // The id reaches the listener before dismiss, while the dialog is still
                    // attached.
                    listener.onThemeSelected(item.id);
                    dismiss();
                }
            });

            return new ThemesAdapter.ViewHolder(view);        }

        @Override
        public void onBindViewHolder(@NonNull ThemesAdapter.ViewHolder holder, int position) {

            InstalledMapTheme info = adapter.getItem(position) ;

            holder.title.setText(info.title);
            // Reset to normal first because a recycled row may still be bold from the item it
            // showed before.
            holder.title.setTypeface(null, Typeface.NORMAL);

            if( currentThemeId.equals(info.id) ) {
                holder.title.setTypeface(null, Typeface.BOLD);
            }

            if ( info.description != null ) {
                holder.subTitle.setVisibility(View.VISIBLE);
                holder.subTitle.setText(info.description);
            } else
                holder.subTitle.setVisibility(View.GONE);

            if ( info.previewUrl != null ) {

                holder.preview.setVisibility(View.VISIBLE);
                // Disk caching is off, so the preview image is neither written to nor read from
                // Glide's disk cache.
                Glide.with(getContext())
                        .load(new File(info.themeFolder, info.previewUrl))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(holder.preview);
            } else
                holder.preview.setVisibility(View.GONE);

            // Only ids starting with "user" get the delete button. Every other row, including the
            // default, hides it, which also covers recycled rows that showed it before.
            if ( info.id.startsWith("user") ) {
                holder.menuBtn.setVisibility(View.VISIBLE);
                holder.menuBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                getActivity());
                        builder.setMessage(R.string.delete_theme_question);

                        builder.setPositiveButton(R.string.yes_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        deleteTheme(info);
                                        // Deleting the current theme switches the selection to
                                        // "default" and reports that id, so the host can replace
                                        // the removed choice.
                                        if( currentThemeId.equals(info.id) ) {
                                            currentThemeId = "default" ;
                                            listener.onThemeSelected(currentThemeId);
                                        }

                                        adapter.populate();
                                    }
                                });

                        builder.setNegativeButton(R.string.no_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            } else
                holder.menuBtn.setVisibility(View.GONE);



        }

        public InstalledMapTheme getItem(int position) {
            // A position outside the list, such as -1, makes List.get throw
            // IndexOutOfBoundsException.
            return items.get(position) ;
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions; they matter only when stable ids are enabled, and this adapter
            // does not enable them.
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the four row views once for each inflated row, so binding does not repeat
         * findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView title ;
            public TextView subTitle ;
            public AppCompatImageButton menuBtn ;
            public ImageView preview ;

            public ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title) ;
                subTitle = itemView.findViewById(R.id.subtitle) ;
                menuBtn = itemView.findViewById(R.id.menu_btn);
                preview = itemView.findViewById(R.id.preview) ;
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Same rule as the waypoint menu: the target fragment wins, otherwise the context must
        // implement Listener, or the cast throws.
        final Fragment fragment = getTargetFragment();
        if (fragment != null)
            listener = (Listener) fragment;
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {

        listener = null;
        super.onDetach();
    }

    /**
     * DialogFragment applies this style to the dialog it creates, which gives the full-screen
     * look.
     */
    @Override
    public int getTheme() {
        return R.style.FullScreenDialog;
    }
}
