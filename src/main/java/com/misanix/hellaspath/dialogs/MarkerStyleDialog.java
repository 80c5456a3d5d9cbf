/*
 * An alert dialog that edits a MarkerStyle: an icon id and scale, plus an optional label with
 * front and back colors and a scale. It edits the style either for a set of tracks and folders or
 * for a set of waypoints. The two newInstance methods store the ids and the style as JSON in the
 * arguments. onCreateDialog picks the mode, restores the style from saved state or arguments,
 * wires each control to change currentStyle, and then calls onStyleChanged to sync the controls
 * and the preview. Icon and color pickers are shown with this dialog as their target and report
 * back through onIconClicked and onColorChanged. OK reports currentStyle through the callback for
 * the active mode, and Delete, when allowed, reports a null style.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Icon;
import com.misanix.hellaspath.storage.IconDirectory;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.ui.ColorButton;
import com.misanix.hellaspath.ui.ColorSelectionDialog;
import com.misanix.hellaspath.ui.MarkerStylePreview;
import com.misanix.hellaspath.utils.Resources;

import java.util.ArrayList;

public class MarkerStyleDialog extends DialogFragment implements ColorSelectionDialog.OnColorChangedListener, IconSelectionDialog.Listener {

    /**
     * DIALOG_ARG_STYLE also serves as the saved-state key for the style being edited.
     */
    private static final String DIALOG_ARG_STYLE = "style" ;
    private static final String DIALOG_ARG_CAN_DELETE = "canDelete" ;
    private static final String DIALOG_ARG_TRACKS_STYLE = "tracks_style" ;
    private static final String DIALOG_ARG_TRACK_IDS = "tracks" ;
    private static final String DIALOG_ARG_FOLDER_IDS = "folders" ;
    private static final String DIALOG_ARG_WPT_IDS = "wpts" ;

    private Listener listener = null ;
    /**
     * onCreateDialog sets exactly one mode: tracks and folders, or wptIds, and leaves the other
     * null. The button handlers branch on which one is non-null.
     */
    private ArrayList<Long> tracks = null, folders = null ;
    private ArrayList<Long> wptIds = null ;

    public interface Listener {
        /**
         * Both methods receive a null style from the Delete button and currentStyle from OK.
         */
        void onMarkerStyleChanged(ArrayList<Long> tracks, ArrayList<Long> folders, MarkerStyle style);
        void onWptMarkerStyleChanged(ArrayList<Long> wptIds, MarkerStyle style);
    }

    private MarkerStylePreview markerPreview ;
    private ColorButton labelFrontColorBtn, labelBackColorBtn ;
    private Spinner labelScaleSpinner, markerScaleSpinner ;
    private CheckBox labelStyleCheckBox ;
    private LinearLayout labelStyleGroup ;
    private ImageView iconBtn ;

    /**
     * Obtained at the start of onCreateDialog, before onStyleChanged needs it to load icons.
     */
    IconDirectory iconDir ;
    /**
     * Changed in place by every control and handed to the listener when OK is pressed.
     */
    MarkerStyle currentStyle ;

    /**
     * Track and folder mode: both lists are stored as Serializable, and the style is passed as
     * JSON.
     */
    public static MarkerStyleDialog newInstance(ArrayList<Long> trackIds, ArrayList<Long> folderIds, MarkerStyle style, boolean can_delete)
    {
        Bundle arguments = new Bundle() ;
        arguments.putSerializable(DIALOG_ARG_TRACK_IDS, trackIds);
        arguments.putSerializable(DIALOG_ARG_FOLDER_IDS, folderIds);

        arguments.putString(DIALOG_ARG_STYLE, style.toJson());
        arguments.putBoolean(DIALOG_ARG_CAN_DELETE, can_delete);
        MarkerStyleDialog dialog = new MarkerStyleDialog() ;
        dialog.setArguments(arguments);
        return dialog ;
    }

    /**
     * Waypoint mode stores no track key, so onCreateDialog takes its else branch.
     */
    public static MarkerStyleDialog newInstance(ArrayList<Long> wptIds, MarkerStyle style, boolean can_delete)
    {
        Bundle arguments = new Bundle() ;
        arguments.putSerializable(DIALOG_ARG_WPT_IDS, wptIds);

        arguments.putString(DIALOG_ARG_STYLE, style.toJson());
        arguments.putBoolean(DIALOG_ARG_CAN_DELETE, can_delete);
        MarkerStyleDialog dialog = new MarkerStyleDialog() ;
        dialog.setArguments(arguments);
        return dialog ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        iconDir = IconDirectory.getInstance(getContext()) ;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        Bundle arguments = getArguments();

        // The mode is chosen by whether the key exists. A track-mode instance has the key even
        // when a null list was passed, because putSerializable stores the key with a null value;
        // tracks is then null and OK reports nothing.
        if ( arguments.containsKey(DIALOG_ARG_TRACK_IDS) ) {

            this.tracks = (ArrayList<Long>) arguments.getSerializable(DIALOG_ARG_TRACK_IDS);
            this.folders = (ArrayList<Long>) arguments.getSerializable(DIALOG_ARG_FOLDER_IDS);
            this.wptIds = null ;
        } else {
            this.wptIds = (ArrayList<Long>) arguments.getSerializable(DIALOG_ARG_WPT_IDS);
            this.tracks = null ;
            this.folders = null ;
        }


        boolean can_delete = arguments.getBoolean(DIALOG_ARG_CAN_DELETE) ;

        // Saved state holds the style as it was mid-edit, written by onSaveInstanceState, so edits
        // survive rotation.
        if ( savedInstanceState == null ) { // created at start
            currentStyle = MarkerStyle.parseJson(arguments.getString(DIALOG_ARG_STYLE));
        }
        else { // creating after rotation
            currentStyle = MarkerStyle.parseJson(savedInstanceState.getString(DIALOG_ARG_STYLE));
        }



        View view = LayoutInflater.from(getContext()).inflate(R.layout.edit_marker_style_dialog, null) ;

        markerPreview = view.findViewById(R.id.preview) ;
        labelFrontColorBtn = view.findViewById(R.id.btn_label_color_front);
        labelBackColorBtn = view.findViewById(R.id.btn_label_color_back) ;
        labelStyleCheckBox = view.findViewById(R.id.label_show);
        labelStyleGroup = view.findViewById(R.id.label_group) ;
        iconBtn = view.findViewById(R.id.icon) ;

        // Tiles the pattern bitmap in both directions behind the preview.
        Bitmap bkgBitmap = Resources.getBitmap(getContext(), R.drawable.ic_pattern);
        BitmapDrawable bkgDrawable = new BitmapDrawable(bkgBitmap);
        bkgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        markerPreview.setBackground(bkgDrawable);

        // The tag tracks where a check change came from. onStyleChanged calls setChecked and then
        // sets the tag to true. A setChecked that does not change the state fires no callback.
        // Trace: with a label present, the first setChecked(true) fires while the tag is still
        // false, so only the else branch runs. After that the tag is true, and a user toggle
        // reaches the branch that edits the style.
        labelStyleCheckBox.setTag(false);

        labelStyleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if ( (boolean)labelStyleCheckBox.getTag() ) { // check for tag==true means track was changed by the user not programmatically

                    // Unchecking drops the whole label, so its colors and scale are lost. Checking
                    // again starts from a new default Label.
                    if (!isChecked)  // disable label
                        currentStyle.label = null;
                    else currentStyle.label = new MarkerStyle.Label();

                    onStyleChanged();

                }
                else labelStyleCheckBox.setTag(false); // reset tag there was a result of initial static setting

            }
        });

        markerScaleSpinner= view.findViewById(R.id.icon_size_spinner);
        // Both spinners use the size_options array, and the selected position is stored directly
        // as the scale, so the third option gives scale 2.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.size_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        markerScaleSpinner.setAdapter(adapter);

        markerScaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {
                // The check looks at the selected item view's tag, not the spinner's. Programmatic
                // setSelection calls from onStyleChanged also land here and write the same value
                // back.
                if ( selectedView != null && selectedView.getTag() == null ) {
                    currentStyle.icon.scale = pos ;
                    updateDisplay();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        labelScaleSpinner = view.findViewById(R.id.label_size_spinner);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(getContext(), R.array.size_options, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        labelScaleSpinner.setAdapter(adapter1);

        labelScaleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int pos, long id) {
                if ( selectedView != null && selectedView.getTag() == null ) {
                    // This spinner sits in the label group, which is shown only while
                    // currentStyle.label is non-null.
                    currentStyle.label.scale = pos ;
                    updateDisplay();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });


        labelFrontColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag "front" comes back as the owner in onColorChanged, so the reply updates
                // the front color.
                ColorSelectionDialog startFragment = ColorSelectionDialog.newInstance(currentStyle.label.colorFront.clr);

                startFragment.setTargetFragment(MarkerStyleDialog.this, 0);
                startFragment.show(getFragmentManager(), "front");
            }
        });

        iconBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the icon picker on the current icon id; the choice arrives in
                // onIconClicked.
                IconSelectionDialog dialog = IconSelectionDialog.newInstance(currentStyle.icon.id);
                dialog.setTargetFragment(MarkerStyleDialog.this, 0);
                dialog.show(getFragmentManager(), "icon");
            }
        });
        labelBackColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorSelectionDialog startFragment = ColorSelectionDialog.newInstance(currentStyle.label.colorBack.clr);
                startFragment.setTargetFragment(MarkerStyleDialog.this, 0);
                startFragment.show(getFragmentManager(), "back");
            }
        });

        builder.setTitle(R.string.edit_marker_style);
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                // With no listener, OK only closes the dialog.
                if ( tracks != null && listener != null )
                    listener.onMarkerStyleChanged(tracks, folders, currentStyle);
                else if ( wptIds != null && listener != null ) {
                    listener.onWptMarkerStyleChanged(wptIds, currentStyle);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        // The Delete button exists only when the caller allows it. It reports the same ids with a
        // null style in place of currentStyle.
        if ( can_delete ) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if ( tracks != null && listener != null )
                        listener.onMarkerStyleChanged(tracks, folders, null);
                    else if ( wptIds != null && listener != null ) {
                        listener.onWptMarkerStyleChanged(wptIds, null);
                    }
                }
            });
        }



        builder.setView(view) ;

        // This runs after every view above is found and wired, so the controls and preview start
        // from the initial style.
        onStyleChanged();

        return builder.create() ;
    }

    /**
     * The owner is ignored, and only the icon id changes; the icon's scale is kept.
     */
    @Override
    public void onIconClicked(String owner, String iconId) {
        currentStyle.icon.id = iconId ;
        onStyleChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(DIALOG_ARG_STYLE, currentStyle.toJson());
    }

    void onStyleChanged()  {
        // If the icon cannot be loaded, the button keeps the drawable it already shows.
        Icon icon = iconDir.loadIcon(getContext(), currentStyle.icon.id) ;
        if ( icon != null ) {
            iconBtn.setImageDrawable(icon.drawable);
            iconBtn.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }

        if ( currentStyle.label == null ) {
            labelStyleGroup.setVisibility(View.GONE);
            labelStyleCheckBox.setChecked(false);
            // The tag is set after setChecked, so any later check change counts as the user's.
            labelStyleCheckBox.setTag(true);
        }
        else {
            labelStyleGroup.setVisibility(View.VISIBLE);
            labelStyleCheckBox.setChecked(true);
            labelStyleCheckBox.setTag(true);
        }

        // The label colors and scale are synced only when a label exists, because they are read
        // from it.
        if ( currentStyle.label != null ) {
            changeColorButton(labelBackColorBtn, currentStyle.label.colorBack.clr) ;
            changeColorButton(labelFrontColorBtn, currentStyle.label.colorFront.clr);
            labelScaleSpinner.setSelection(currentStyle.label.scale);
            labelScaleSpinner.setTag(true);
        }

        markerScaleSpinner.setSelection(currentStyle.icon.scale);


        updateDisplay();
    }

    private void changeColorButton(ColorButton btn, int clr) {
        btn.setColor(clr);
    }

    @Override
    public void onColorChanged(String owner, int color)
    {

        // The owner is the tag used when the color picker was shown. Any owner other than "back"
        // or "front" only refreshes the preview.
        switch (owner) {
            case "back":
                currentStyle.label.colorBack.clr = color;
                changeColorButton(labelBackColorBtn, color);
                break ;
            case "front":
                currentStyle.label.colorFront.clr = color;
                changeColorButton(labelFrontColorBtn, color);
                break ;
        }

        updateDisplay();

    }


    private void updateDisplay()
    {
        markerPreview.setStyle(currentStyle);
    }


    @Override
    public void onAttach(Context cnt) {
        super.onAttach(cnt);
        try {
            if ( getTargetFragment() != null )
                listener = (Listener) getTargetFragment();
            else
                listener = (Listener) cnt ;
        } catch (ClassCastException e) {
            // The message names the context even when the failed cast was on the target fragment.
            throw new ClassCastException(cnt.toString()
                    + " must implement Listener");
        }
    }
}
