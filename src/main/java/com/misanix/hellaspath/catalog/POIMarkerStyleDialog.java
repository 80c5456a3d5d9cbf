/*
 * Edits a marker style in a dialog and hands the result back through the parent fragment manager.
 * The style travels as JSON. newInstance stores it in the arguments, and onCreateDialog parses it,
 * or the copy saved by onSaveInstanceState. The controls then change the in-memory currentStyle,
 * and OK posts it under REQUEST_KEY with the ids, folders and data type the dialog was opened
 * with. onStyleChanged pushes currentStyle into the controls and the preview. Icons picked in the
 * icon chooser are also kept as a short newest-first list in default shared preferences, shown as
 * a horizontal strip for one-tap reuse.
 */
package com.misanix.hellaspath.catalog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.map.features.IconChooserDialog;
import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.ui.ColorButton;
import com.misanix.hellaspath.ui.ColorPickerDialog;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.IconManager;
import com.misanix.hellaspath.ui.MarkerStylePreview;
import com.misanix.hellaspath.utils.Resources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements both picker callbacks so the color and icon dialogs opened with setTargetFragment can
 * report back to this fragment.
 */
public class POIMarkerStyleDialog extends DialogFragment implements ColorPickerDialog.OnColorChangedListener, IconChooserDialog.Listener {


    /**
     * Argument keys; DIALOG_ARG_STYLE is also the key used for the style in the saved instance
     * state.
     */
    private static final String DIALOG_ARG_STYLE = "style";
    private static final String DIALOG_ARG_POI_IDS = "pois";
    private static final String DIALOG_ARG_FOLDER_IDS = "folders";
    private static final String DIALOG_ARG_DATA_TYPE = "type";
    private static final String DIALOG_ARG_CAN_DELETE = "canDelete";
    /**
     * Preference key for the JSON array of recently chosen icons.
     */
    private static final String KEY_USER_ICONS = "favorite_icons";

    /**
     * Data type codes, passed unchanged from newInstance into the result bundle's EXTRA_TYPE.
     */
    public static final int DATA_IS_POIS = 0, DATA_IS_WPTS = 1, DATA_IS_TRACKS = 2;
    /**
     * Result bundle keys; EXTRA_TRACKS carries the item ids for every data type, not only tracks.
     */
    public static final String EXTRA_STYLE = "style";
    public static final String EXTRA_FOLDERS = "folders";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_TRACKS = "tracks";
    /**
     * OK and Delete post their result under this key with setFragmentResult on the parent fragment
     * manager.
     */
    public static final String REQUEST_KEY = "poi_marker_style_request";

    /**
     * Cap on the recent icons list; appendUserIcons drops the oldest entry beyond it.
     */
    private static final int MAX_USER_ICONS = 10;


    private ColorButton labelFrontColorBtn, labelBackColorBtn;
    private MarkerStylePreview markerPreview;
    private CheckBox labelStyleCheckBox;
    private LinearLayout labelStyleGroup;

    private ImageView iconBtn;

    private Spinner labelScaleSpinner, markerScaleSpinner;

    /**
     * The style being edited; every control writes into it, and onStyleChanged and updateDisplay
     * read from it.
     */
    MarkerStyle currentStyle;

    IconManager iconManager;

    SharedPreferences prefs;

    /**
     * Recent icons, newest first; after setFavorites, FavoritesAdapter holds this same list
     * object, so changes here show once the adapter is notified.
     */
    ArrayList<IconStyle> favoriteIcons = new ArrayList<>();

    /**
     * Ids and folder ids of the items being styled; null only when an argument key was stored with
     * a null value.
     */
    private ArrayList<Long> pois = null;
    private ArrayList<Long> folders = null;

    private int dataType = DATA_IS_POIS;

    private LinearLayout favoritesLayout;
    private RecyclerView favorites;

    private FavoritesAdapter adapter;


    public POIMarkerStyleDialog() {}

    /**
     * Builds the dialog for items that may sit in folders; the style is stored as its JSON text so
     * onCreateDialog can rebuild it with MarkerStyle.parseJson.
     */
    public static POIMarkerStyleDialog newInstance(int type, ArrayList<Long> poiIds, ArrayList<Long> folders,
                                                   MarkerStyle style, boolean canDelete) {
        Bundle args = new Bundle();

        args.putSerializable(DIALOG_ARG_POI_IDS, poiIds);
        args.putSerializable(DIALOG_ARG_FOLDER_IDS, folders);
        String json = style.toJson();
        args.putString(DIALOG_ARG_STYLE, json);
        args.putBoolean(DIALOG_ARG_CAN_DELETE, canDelete);
        args.putInt(DIALOG_ARG_DATA_TYPE, type);
        POIMarkerStyleDialog fragment = new POIMarkerStyleDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Track variant: ids go under the same key as POI ids, and no folder key is written, so
     * onCreateDialog falls back to an empty folder list.
     */
    public static POIMarkerStyleDialog newInstance(int type, ArrayList<Long> trackIds,
                                                   MarkerStyle style, boolean canDelete) {
        Bundle args = new Bundle();

        args.putSerializable(DIALOG_ARG_POI_IDS, trackIds);
        String json = style.toJson();
        args.putString(DIALOG_ARG_STYLE, json);
        args.putBoolean(DIALOG_ARG_CAN_DELETE, canDelete);
        args.putInt(DIALOG_ARG_DATA_TYPE, type);
        POIMarkerStyleDialog fragment = new POIMarkerStyleDialog();
        fragment.setArguments(args);

        return fragment;
    }


    /**
     * The picked icon replaces the current one and is pushed to the front of the recent list
     * before the controls refresh.
     */
    @Override
    public void onIconSelected(String name, IconStyle icon) {
        currentStyle.icon = icon;
        appendUserIcons(icon);
        onStyleChanged();
    }

    /**
     * An icon already in the list (by IconStyle.equals) keeps its place, and nothing is saved.
     * Example: with 10 stored icons, a new one at index 0 makes 11, and the last, oldest entry is
     * removed, leaving 10.
     */
    void appendUserIcons(IconStyle icon) {
        if (favoriteIcons.contains(icon)) return;

        favoriteIcons.add(0, icon);
        if (favoriteIcons.size() > MAX_USER_ICONS)
            favoriteIcons.remove(favoriteIcons.size() - 1);
        // The strip may have been hidden when the list loaded empty.
        favoritesLayout.setVisibility(View.VISIBLE);
        adapter.setFavorites(favoriteIcons);
        saveUserIcons();
    }

    /**
     * Appends the stored icons to favoriteIcons, normalizing each parsed entry and skipping any
     * that parseJson returns as null. Text that fails to parse as a JSON array throws
     * JSONException, which is swallowed: the list keeps what was read so far, and the strip's
     * visibility is left as it was.
     */
    void loadUserIcons() {
        String json = prefs.getString(KEY_USER_ICONS, "");
        try {
            JSONArray array = new JSONArray(json);
            for(int i=0; i<array.length(); i++) {
                IconStyle style = IconStyle.parseJson(array.getString(i));
                if (style != null)  {
                    style.normalize();
                    favoriteIcons.add(style);
                }
            }
            favoritesLayout.setVisibility(favoriteIcons.isEmpty() ? View.GONE : View.VISIBLE);
            adapter.setFavorites(favoriteIcons);
        } catch (JSONException e) {

        }
    }

    /**
     * Rewrites the whole list in list order, so a later load restores it newest-first; apply()
     * writes in the background.
     */
    void saveUserIcons() {
        JSONArray arr = new JSONArray() ;
        for(IconStyle icon: favoriteIcons)
            arr.put(icon.toJSON());

        String json = arr.toString();
        prefs.edit().putString(KEY_USER_ICONS, json).apply();
    }

    /**
     * Order matters here: prefs, the views and the adapter must exist before loadUserIcons.
     * onStyleChanged runs last, after every listener and spinner adapter is set, so its
     * setSelection calls have entries to select.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        iconManager = IconManager.getInstance(getContext());

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        Bundle args = getArguments();

        // A key that is present but holds null gives null here, not an empty list.
        if(args.containsKey(DIALOG_ARG_POI_IDS))
            pois = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_POI_IDS);
        else pois = new ArrayList<>();

        if(args.containsKey(DIALOG_ARG_FOLDER_IDS))
            folders = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_FOLDER_IDS);
        else folders = new ArrayList<>();

        dataType = args.getInt(DIALOG_ARG_DATA_TYPE);

        boolean canDelete = args.getBoolean(DIALOG_ARG_CAN_DELETE);

        // After recreation, the edited style saved by onSaveInstanceState wins over the original
        // argument.
        if ( savedInstanceState == null ) {
            currentStyle = MarkerStyle.parseJson(args.getString(DIALOG_ARG_STYLE));

        } else {
            currentStyle = MarkerStyle.parseJson(savedInstanceState.getString(DIALOG_ARG_STYLE));
        }

        // we don't know whether icon is opaque or anchor points without checking icon files

        IconManager.Resource r = iconManager.getResourceId(currentStyle.icon.id);
        // If IconManager does not know the icon id, the flags parsed from JSON are kept.
        if ( r != null ) {
            currentStyle.icon.isOpaque = r.isOpaque;
            currentStyle.icon.anchorBottom = r.anchorBottom;
        }


        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.edit_marker_style_dialog, null);

        markerPreview = (MarkerStylePreview) itemView.findViewById(R.id.preview);
        labelFrontColorBtn = (ColorButton) itemView.findViewById(R.id.btn_label_color_front);
        labelBackColorBtn = (ColorButton) itemView.findViewById(R.id.btn_label_color_back);
        labelStyleCheckBox = (CheckBox) itemView.findViewById(R.id.label_show);
        labelStyleGroup = (LinearLayout) itemView.findViewById(R.id.label_group);

        iconBtn = (ImageView) itemView.findViewById(R.id.icon);

        favorites = itemView.findViewById(R.id.favorites);
        favoritesLayout = itemView.findViewById(R.id.recent_icons_layout);
        adapter = new FavoritesAdapter();
        favorites.setAdapter(adapter);

        favorites.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        loadUserIcons();

        adapter.setFavorites(favoriteIcons);

        // Tiles the ic_pattern bitmap in both directions so it fills the preview at any size.
        Bitmap bitmap1 = Resources.getBitmap(getContext(), R.drawable.ic_pattern);
        BitmapDrawable drawable1 = new BitmapDrawable(bitmap1);
        drawable1.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        markerPreview.setBackground(drawable1);

        // The tag acts as a guard. It stays false until onStyleChanged first sets it to true, so
        // the setChecked made while first filling the controls does not change the label.
        labelStyleCheckBox.setTag(false);
        labelStyleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean onOff) {
                boolean v = (boolean) labelStyleCheckBox.getTag();
                if ( v ) {
                    // Turning labels on starts from a new default Label, not from any earlier one.
                    if ( onOff ) currentStyle.label = new MarkerStyle.Label();
                    else
                        currentStyle.label = null;
                    onStyleChanged();
                }
                else labelStyleCheckBox.setTag(false);
            }
        });

        markerScaleSpinner = (Spinner)itemView.findViewById(R.id.icon_size_spinner);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.size_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        markerScaleSpinner.setAdapter(adapter);

        markerScaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Skips calls with no row view or a tagged row view. Otherwise the list position
                // becomes the scale, and onStyleChanged selects by that same number, so
                // size_options entries map one-to-one onto scale values.
                if ( view == null || view.getTag() != null ) return;

                currentStyle.icon.scale = pos;
                onStyleChanged();
                updateDisplay();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        labelScaleSpinner = (Spinner)itemView.findViewById(R.id.label_size_spinner);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getContext(),
                R.array.size_options, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        labelScaleSpinner.setAdapter(adapter2);

        labelScaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if ( view == null || view.getTag() != null ) return;

                // Same rule as the icon size spinner, applied to the label scale.
                currentStyle.label.scale = pos;
                onStyleChanged();
                updateDisplay();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });


        labelFrontColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag given to show() is the string onColorChanged switches on to decide which
                // label color to change.
                ColorPickerDialog fragment = ColorPickerDialog.newInstance();
                fragment.setTargetFragment(POIMarkerStyleDialog.this, 0);
                fragment.show(getParentFragmentManager(), "label-front");
            }
        });

        iconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens with the current icon preselected; the choice comes back through
                // onIconSelected.
                IconChooserDialog fragment = IconChooserDialog.newInstance(currentStyle.icon);
                fragment.setTargetFragment(POIMarkerStyleDialog.this, 0);
                fragment.show(getParentFragmentManager(), "icon");

            }
        });

        labelBackColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog fragment = ColorPickerDialog.newInstance();
                fragment.setTargetFragment(POIMarkerStyleDialog.this, 0);
                fragment.show(getParentFragmentManager(), "label-back");
            }
        });

        dialogBuilder.setTitle(R.string.edit_marker_style);
        dialogBuilder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Sends the style as JSON with the ids, folders and type; nothing is posted when
                // pois is null.
                if ( pois != null ) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(EXTRA_TYPE, dataType);
                    bundle.putSerializable(EXTRA_TRACKS, pois);
                    bundle.putSerializable(EXTRA_FOLDERS, folders);
                    bundle.putString(EXTRA_STYLE, currentStyle.toJson());
                    getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);
                }

            }
        });

        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Delete posts the same bundle as OK, differing only in its null style value.
        if ( canDelete) {
            dialogBuilder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if ( pois != null ) {
                        Bundle bundle = new Bundle();

                        bundle.putInt(EXTRA_TYPE, dataType);
                        bundle.putSerializable(EXTRA_TRACKS, pois);
                        bundle.putSerializable(EXTRA_FOLDERS, folders);
                        bundle.putString(EXTRA_STYLE, null);
                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, bundle);
                    }
                }
            });
        }

        dialogBuilder.setView(itemView);

        // Fills the controls from the parsed style before the dialog is shown.
        onStyleChanged();

        return dialogBuilder.create();
    }


    /**
     * Saves the edited style under the argument key; onCreateDialog reads it back when
     * savedInstanceState is non-null.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DIALOG_ARG_STYLE, currentStyle.toJson());
    }

    /**
     * Syncs the icon button, scale spinners, label checkbox and colors from currentStyle, then
     * refreshes the preview. The control sync runs only when the icon id resolves in IconManager;
     * otherwise only the preview is refreshed. Each setSelection or setChecked is followed by
     * setTag(true), which marks the control as set up for its listener.
     */
    void onStyleChanged() {

        IconManager.Resource iconId = iconManager.getResourceId(currentStyle.icon.id);
        if ( iconId != null ) {
            iconBtn.setImageDrawable(new IconDrawable(getContext(), currentStyle.icon));

            markerScaleSpinner.setSelection(currentStyle.icon.scale);
            markerScaleSpinner.setTag(true);

            // After a user toggle, the label and the checkbox already agree, so this setChecked
            // fires no second change.
            if ( currentStyle.label == null ) {
                labelStyleGroup.setVisibility(View.GONE);
                labelStyleCheckBox.setChecked(false);
                labelStyleCheckBox.setTag(true);
            }
            else {
                labelStyleGroup.setVisibility(View.VISIBLE);
                labelStyleCheckBox.setChecked(true);
                labelStyleCheckBox.setTag(true);
            }

            if ( currentStyle.label != null ) {
                labelScaleSpinner.setSelection(currentStyle.label.scale);
                labelScaleSpinner.setTag(true);

                changeColorButton(labelFrontColorBtn, currentStyle.label.colorFront.clr);
                changeColorButton(labelBackColorBtn, currentStyle.label.colorBack.clr);
            }
        }

        updateDisplay();
    }

    private void changeColorButton(ColorButton btn, int clr) {
        btn.setColor(clr);
    }


    /**
     * The tag is the one given to show() for the front or back color button; any other tag changes
     * nothing but still refreshes the preview.
     */
    @Override
    public void onColorChanged(String tag, int newColor) {

        switch (tag) {
            case "label-front":
                currentStyle.label.colorFront.clr = newColor;
                changeColorButton(labelFrontColorBtn, newColor);

                break;
            case "label-back":
                currentStyle.label.colorBack.clr = newColor;
                changeColorButton(labelBackColorBtn, newColor);

                break;
        }

        updateDisplay();
    }


    private void updateDisplay() {
        markerPreview.setStyle(currentStyle);
    }

    /**
     * Shows recent icons as a horizontal strip; tapping one makes it the current icon without
     * reordering or saving the list.
     */
    public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {
        ArrayList<IconStyle> styles = new ArrayList<>();

        /**
         * Keeps the caller's list object, not a copy, and redraws every row.
         */
        void setFavorites(ArrayList<IconStyle> list) {
            styles = list;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.favorite_icon_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            IconDrawable drawable = new IconDrawable(getContext(), styles.get(position));
            holder.icon.setImageDrawable(drawable);
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = favorites.getChildAdapterPosition(view);
                    IconStyle style = styles.get(pos);
                    // Replaces the whole IconStyle, scale included, so the icon size spinner
                    // follows the stored icon after onStyleChanged.
                    currentStyle.icon = style;
                    onStyleChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            return styles.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final AppCompatImageView icon;

            public ViewHolder(View view) {
                super(view);
                icon = (AppCompatImageView) view.findViewById(R.id.icon);
            }
        }
    }
}
