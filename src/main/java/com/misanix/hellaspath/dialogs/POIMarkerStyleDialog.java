/*
 * Edits a marker style in a dialog: the icon and its scale, plus an optional label with its own
 * scale and front and back colors, with a preview redrawn after changes. The style arrives as JSON
 * in the arguments together with lists of item and folder ids. OK hands the edited style, those
 * lists and the data-type code to the listener, while the optional delete button hands over a null
 * style instead. Icons picked in the icon chooser join a most-recent-first list of at most ten,
 * saved as a JSON array in default shared preferences and shown as a horizontal strip for quick
 * reuse. onStyleChanged pushes the style into the widgets and updateDisplay pushes it into the
 * preview, and the color picker and icon chooser call back into this fragment because it is set as
 * their target.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.IconManager;
import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.ui.ColorButton;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.MarkerStylePreview;
import com.misanix.hellaspath.utils.Resources;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class POIMarkerStyleDialog extends DialogFragment implements ColorPickerDialog.OnColorChangedListener, IconChooserDialog.Listener {


    private static final String DIALOG_ARG_CAN_DELETE = "canDelete";
    /**
     * DIALOG_ARG_STYLE is also the key under which onSaveInstanceState stores the edited style, so
     * a recreated dialog resumes the edit instead of restarting from the original argument.
     */
    private static final String DIALOG_ARG_STYLE = "style";
    private static final String DIALOG_ARG_POI_IDS = "pois";
    private static final String DIALOG_ARG_FOLDER_IDS = "folders";
    private static final String DIALOG_ARG_DATA_TYPE = "type" ;

    /**
     * Preference key for the favorites, stored as a JSON array written by saveUserIcons and read
     * by loadUserIcons.
     */
    private static final String KEY_USER_ICONS = "favorite_icons";
    /**
     * Data-type codes are not interpreted here; the value given to newInstance is passed back
     * unchanged to the listener.
     */
    public static final int DATA_IS_POIS = 0;
    public static final int DATA_IS_WPTS = 1;
    public static final int DATA_IS_TRACKS = 2;


    private MarkerStylePreview markerPreview;
    private Spinner markerScaleSpinner, labelScaleSpinner;
    private ColorButton labelFrontColorBtn, labelBackColorBtn;
    private CheckBox labelStyleCheckBox;
    private LinearLayout labelStyleGroup;

    private ImageView iconBtn;

    /**
     * The style being edited; each widget handler writes straight into it and then refreshes the
     * widgets or the preview from it.
     */
    MarkerStyle currentStyle;
    IconManager iconManager;
    private RecyclerView favorites;
    private LinearLayout favoritesLayout;
    SharedPreferences prefs;

    private FavoritesAdapter adapter;

    /**
     * Most recent first, capped at MAX_USER_ICONS; the adapter holds this same list object after
     * setFavorites, so changes show once it is notified.
     */
    ArrayList<IconStyle> favoriteIcons = new ArrayList<>();
    private static final int MAX_USER_ICONS = 10;

    private POIMarkerStyleDialog.Listener listener = null ;
    private ArrayList<Long> pois = null;
    private ArrayList<Long> folders = null;
    private int dataType = DATA_IS_POIS ;

    /**
     * Called back by the icon chooser: the chosen icon replaces the current one, joins the saved
     * favorites, and the widgets and preview are refreshed.
     */
    @Override
    public void onIconSelected(String name, IconStyle icon ) {

        currentStyle.icon = icon ;
        appendUserIcons(icon);
        onStyleChanged();
    }


    /**
     * style is the edited MarkerStyle when OK is pressed and null when the delete button is used.
     */
    public interface Listener {
        void onPOIMarkerStyleChanged(int dataType, ArrayList<Long> pois, ArrayList<Long> folders, MarkerStyle style) ;
    }

    /**
     * The style travels as its JSON text and is parsed back in onCreateDialog, so the dialog edits
     * the object parsed from that text rather than the one passed in.
     */
    public static POIMarkerStyleDialog newInstance(int dataType, ArrayList<Long> pois, ArrayList<Long> folders, MarkerStyle style, boolean canDelete) {
        Bundle args = new Bundle();
        args.putSerializable(DIALOG_ARG_POI_IDS, pois);
        args.putSerializable(DIALOG_ARG_FOLDER_IDS, folders);
        args.putString(DIALOG_ARG_STYLE, style.toJson());
        args.putBoolean(DIALOG_ARG_CAN_DELETE, canDelete);
        args.putInt(DIALOG_ARG_DATA_TYPE, dataType);

        POIMarkerStyleDialog fragment = new POIMarkerStyleDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like the other overload but without folders; onCreateDialog then falls back to an empty
     * folder list.
     */
    public static POIMarkerStyleDialog newInstance(int dataType, ArrayList<Long> pois, MarkerStyle style, boolean canDelete) {
        Bundle args = new Bundle();
        args.putSerializable(DIALOG_ARG_POI_IDS, pois);
        args.putString(DIALOG_ARG_STYLE, style.toJson());
        args.putBoolean(DIALOG_ARG_CAN_DELETE, canDelete);
        args.putInt(DIALOG_ARG_DATA_TYPE, dataType);

        POIMarkerStyleDialog fragment = new POIMarkerStyleDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * An icon that contains() already finds (by IconStyle.equals) is left where it is and nothing
     * is saved. Otherwise it goes in at index 0; with ten stored, the size becomes 11 and the
     * entry at index 10, the oldest, is dropped. Relies on favoritesLayout and adapter, which
     * onCreateDialog sets up.
     */
    void appendUserIcons(IconStyle icon) {

        if ( favoriteIcons.contains(icon) )return ;

        favoriteIcons.add(0, icon);
        if (favoriteIcons.size() > MAX_USER_ICONS) {
            favoriteIcons.remove(favoriteIcons.size() - 1);

        }
        favoritesLayout.setVisibility(View.VISIBLE);
        adapter.setFavorites(favoriteIcons);

        saveUserIcons();
    }

    void loadUserIcons() {

        // Each array entry is read as a string and parsed into an IconStyle; entries that parse to
        // null are skipped and the rest are normalized and appended, not replacing what the list
        // already holds. If the stored text does not parse as a JSON array, the exception is
        // swallowed and the strip keeps the visibility the layout gave it.
        String json = prefs.getString(KEY_USER_ICONS, "");
        try {
            JSONArray jArray = new JSONArray(json);

            for (int i = 0; i < jArray.length(); i++) {
                IconStyle style = IconStyle.parseJson(jArray.getString(i));
                if ( style != null ) {
                    style.normalize();
                    favoriteIcons.add(style);
                }
            }

            // The strip is hidden when no favorite survived parsing.
            favoritesLayout.setVisibility(favoriteIcons.isEmpty() ? View.GONE : View.VISIBLE);
            adapter.setFavorites(favoriteIcons);
        }
        catch(JSONException ex) {}
    }

    /**
     * Rewrites the whole stored array each time; each entry comes from toJSON and must stay
     * readable by getString and IconStyle.parseJson in loadUserIcons. apply() writes
     * asynchronously.
     */
    void saveUserIcons() {

        JSONArray jArray = new JSONArray();

        for(IconStyle style: favoriteIcons)
            jArray.put(style.toJSON());

        String json = jArray.toString();

        prefs.edit().putString(KEY_USER_ICONS, json).apply();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Fetched first because the icon lookup, loadUserIcons and onStyleChanged below all use
        // them.
        iconManager = IconManager.getInstance(getContext());
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Arguments are expected from newInstance; a missing id list becomes an empty list, which
        // is the case for folders with the shorter overload.
        Bundle args = getArguments();

        if ( args.containsKey(DIALOG_ARG_POI_IDS) ) {
            pois = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_POI_IDS);
        } else pois = new ArrayList<>() ;

        if ( args.containsKey(DIALOG_ARG_FOLDER_IDS) ) {
            folders = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_FOLDER_IDS);
        } else folders = new ArrayList<>() ;

        dataType = args.getInt(DIALOG_ARG_DATA_TYPE);
        boolean canDelete = args.getBoolean(DIALOG_ARG_CAN_DELETE);

        // On recreation the style saved by onSaveInstanceState wins over the original argument,
        // keeping the user's unconfirmed edits.
        if ( savedInstanceState == null )
            currentStyle = MarkerStyle.parseJson(args.getString(DIALOG_ARG_STYLE));
        else
            currentStyle = MarkerStyle.parseJson(savedInstanceState.getString(DIALOG_ARG_STYLE));

        // When the icon id resolves, isOpaque and anchorBottom come from IconManager, overriding
        // whatever the parsed JSON held.
        IconManager.Resource r = iconManager.getResourceId(currentStyle.icon.id);
        if ( r != null ) {
            currentStyle.icon.isOpaque = r.isOpaque ;
            currentStyle.icon.anchorBottom = r.anchorBottom ;
        }

        LayoutInflater inflater =
                LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.edit_marker_style_dialog, null);

        markerPreview = view.findViewById(R.id.preview);
        labelFrontColorBtn = view.findViewById(R.id.btn_label_color_front) ;
        labelBackColorBtn = view.findViewById(R.id.btn_label_color_back);
        labelStyleCheckBox = view.findViewById(R.id.label_show);
        labelStyleGroup = view.findViewById(R.id.label_group);
        iconBtn = view.findViewById(R.id.icon);
        favorites = view.findViewById(R.id.favorites);
        favoritesLayout = view.findViewById(R.id.recent_icons_layout);

        // The adapter and the favorites views must exist before loadUserIcons, which sets the
        // strip's visibility and rebinds the adapter.
        adapter = new FavoritesAdapter();
        favorites.setAdapter(adapter);

        favorites.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        loadUserIcons();
        adapter.setFavorites(favoriteIcons);

        // A repeating pattern bitmap is tiled behind the preview.
        Bitmap pattern = Resources.getBitmap(getContext(), R.drawable.ic_pattern);
        BitmapDrawable pd = new BitmapDrawable(pattern);
        pd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        markerPreview.setBackground(pd);

        // The tag stays false until the first onStyleChanged finishes, so the listener ignores any
        // change from the setChecked made by that call; onStyleChanged then sets it true, and
        // later toggles create or drop the label.
        labelStyleCheckBox.setTag(false);

        labelStyleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                boolean isUserAction = (Boolean) labelStyleCheckBox.getTag();

                if ( isUserAction ) {

                    // Checking creates a new default Label and unchecking removes it;
                    // onStyleChanged then shows or hides the label group to match.
                    if ( isChecked )
                        currentStyle.label = new MarkerStyle.Label() ;
                    else
                        currentStyle.label = null ;

                    onStyleChanged();
                } else labelStyleCheckBox.setTag(false);

            }

        }) ;

        markerScaleSpinner = (Spinner) view.findViewById(R.id.icon_size_spinner);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getContext(), R.array.size_options, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        markerScaleSpinner.setAdapter(adapter1);

        markerScaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Here view is the selected item view, not the spinner. The position is stored as
                // the scale, so item 0 of size_options gives scale 0, item 1 gives scale 1, and so
                // on; onStyleChanged selects by the same index.
                if ( view != null && view.getTag() == null ) {

                    currentStyle.icon.scale = position ;
                    onStyleChanged();
                    updateDisplay();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        labelScaleSpinner = (Spinner) view.findViewById(R.id.label_size_spinner);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getContext(),
                R.array.size_options, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        labelScaleSpinner.setAdapter(adapter2);

        labelScaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                if ( view != null && view.getTag() == null ) {

                    // Writes into label.scale; the label row holding this spinner is only visible
                    // while currentStyle.label is non-null, as onStyleChanged sets it.
                    currentStyle.label.scale = position ;
                    onStyleChanged();
                    updateDisplay();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        labelFrontColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The show tag "label-front" is the same string that onColorChanged switches on to
                // choose which label color to update.
                ColorPickerDialog dialog = ColorPickerDialog.newInstance();
                dialog.setTargetFragment(POIMarkerStyleDialog.this, 0);
                dialog.show(getParentFragmentManager() , "label-front") ;
            }
        }) ;

        iconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chooser opens on the current icon; its pick comes back through
                // onIconSelected.
                IconChooserDialog dlg = IconChooserDialog.newInstance(currentStyle.icon);
                dlg.setTargetFragment(POIMarkerStyleDialog.this, 0);
                dlg.show(getParentFragmentManager(), "icon");
            }
        }) ;

        labelBackColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as the front button but with the "label-back" tag.
                ColorPickerDialog dialog = ColorPickerDialog.newInstance();
                dialog.setTargetFragment(POIMarkerStyleDialog.this, 0);
                dialog.show(getParentFragmentManager() , "label-back") ;
            }
        }) ;

        builder.setTitle(R.string.edit_marker_style);

        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        // Notifies after dismissing, passing the style being edited and the id
                        // lists as received.
                        if ( pois != null && listener != null )
                            listener.onPOIMarkerStyleChanged(dataType, pois, folders, currentStyle);
                    }
                }
        );

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // Delete is offered only when the caller allowed it, and it is signalled to the listener
        // by a null style.
        if ( canDelete ) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                    if (pois != null && listener != null)
                        listener.onPOIMarkerStyleChanged(dataType, pois, folders, null);

                }
            });
        }

        builder.setView(view) ;

        // Fills the widgets and preview from the parsed style before the dialog is shown; this
        // first call is also what sets the checkbox tag to true.
        onStyleChanged() ;

        final AlertDialog dlg = builder.create();

        return dlg ;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreateDialog reads from savedInstanceState.
        outState.putString(DIALOG_ARG_STYLE, currentStyle.toJson());
    }

    public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> {

        ArrayList<IconStyle> styles = new ArrayList<>();

        /**
         * Keeps a reference to the given list, not a copy, so the adapter and favoriteIcons share
         * one list.
         */
        void setFavorites(ArrayList<IconStyle> favorites) {

            styles = favorites ;
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final AppCompatImageView icon ;

            public ViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.icon);
            }

        }

        @Override
        public POIMarkerStyleDialog.FavoritesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.favorite_icon_item, parent, false);

            return new POIMarkerStyleDialog.FavoritesAdapter.ViewHolder(view) ;
        }

        @Override
        public void onBindViewHolder(final POIMarkerStyleDialog.FavoritesAdapter.ViewHolder holder, final int position) {


            IconDrawable d = new IconDrawable(getContext(), styles.get(position));

            holder.icon.setImageDrawable(d) ;

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is looked up at click time rather than captured at bind time.
                    // Picking a favorite neither reorders nor saves the favorites.
                    int pos = favorites.getChildAdapterPosition(v);
                    IconStyle style = styles.get(pos);

                    currentStyle.icon = style ;

                    onStyleChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            return styles.size();
        }
    }

    /**
     * The widgets are refreshed only when the icon id resolves in IconManager; otherwise only the
     * preview is redrawn. The marker spinner takes the icon scale as its item index, and the label
     * group, checkbox, label spinner and color buttons follow whether a label exists.
     */
    void onStyleChanged() {

        if ( iconManager.getResourceId(currentStyle.icon.id) != null ) {


            iconBtn.setImageDrawable(new IconDrawable(getContext(), currentStyle.icon));
            markerScaleSpinner.setSelection(currentStyle.icon.scale);
            markerScaleSpinner.setTag(true);

            if ( currentStyle.label == null ) {
                labelStyleGroup.setVisibility(View.GONE);
                labelStyleCheckBox.setChecked(false);
                labelStyleCheckBox.setTag(true);
            } else {
                labelStyleGroup.setVisibility(View.VISIBLE);
                labelStyleCheckBox.setChecked(true);
                labelStyleCheckBox.setTag(true);
            }

            if ( currentStyle.label != null ) {

                labelScaleSpinner.setSelection(currentStyle.label.scale);
                labelScaleSpinner.setTag(true);

                changeColorButton(labelFrontColorBtn, currentStyle.label.colorFront.clr) ;
                changeColorButton(labelBackColorBtn, currentStyle.label.colorBack.clr) ;

            }


        }

        updateDisplay();
    }

    private void changeColorButton(ColorButton b, int clr) {

        b.setColor(clr) ;
    }

    @Override
    public void onColorChanged(String tag, int clr) {


        // Tags other than the two label tags only redraw the preview; both cases write into
        // currentStyle.label, whose color buttons are only visible while it is non-null.
        switch (tag) {

            case "label-front":
                currentStyle.label.colorFront.clr = clr ;
                changeColorButton(labelFrontColorBtn, clr) ;

                break ;
            case "label-back":
                currentStyle.label.colorBack.clr = clr ;
                changeColorButton(labelBackColorBtn, clr) ;

        }

        updateDisplay();

    }

    /**
     * Redraws the preview from the current style without touching the other widgets.
     */
    private void updateDisplay() {
        markerPreview.setStyle(currentStyle) ;
    }


    /**
     * A target fragment, when set, receives the result; otherwise the host context must implement
     * Listener, and a failed cast is rethrown naming the context. This runs before onCreateDialog,
     * so listener is set by the time the buttons can fire.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {

            if ( getTargetFragment() != null )
                listener = (POIMarkerStyleDialog.Listener)getTargetFragment();
            else
                listener = (POIMarkerStyleDialog.Listener)context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement Listener");
        }
    }


}
