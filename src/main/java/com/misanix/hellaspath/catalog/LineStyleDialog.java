/*
 * Lets the user edit a track line style and reports the result to the parent fragment manager. The
 * style can have a front line colour, width and dash pattern, an optional back line and an
 * optional arrow. The style travels as JSON: newInstance stores it in the arguments, and
 * onCreateDialog parses it, or the saved-state copy, into currentStyle. Widget listeners then
 * change currentStyle in place. onStyleChanged pushes the whole style back into the widgets and
 * the preview, while updateDisplay only redraws the preview. OK and Delete both post a result
 * under REQUEST_KEY that carries the track and folder id lists received, with the edited JSON or a
 * null style.
 */
package com.misanix.hellaspath.catalog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.ui.ColorButton;
import com.misanix.hellaspath.ui.ColorPickerDialog;
import com.misanix.hellaspath.ui.LineStyleView;
import com.misanix.hellaspath.ui.TrackLinePreview;
import com.misanix.hellaspath.utils.Resources;

import java.util.ArrayList;

/**
 * Colour picks come back through onColorChanged, because each colour button opens a
 * ColorPickerDialog with this fragment as its target.
 */
public class LineStyleDialog extends DialogFragment implements ColorPickerDialog.OnColorChangedListener {

    private static final String DIALOG_ARG_TRACK_IDS = "tracks";
    private static final String DIALOG_ARG_FOLDER_IDS = "folders";
    private static final String DIALOG_ARG_STYLE = "style";
    /**
     * canDelete decides whether a neutral Delete button is added to the dialog.
     */
    private static final String DIALOG_ARG_CAN_DELETE = "canDelete";

    /**
     * The parent listens on REQUEST_KEY. An OK result carries the edited style as JSON under
     * EXTRA_LINE_STYLE, and a Delete result carries null under that key.
     */
    public static final String REQUEST_KEY = "line_style_request";
    public static final String EXTRA_TRACK_LIST = "tracks";
    public static final String EXTRA_FOLDER_LIST = "folders";
    public static final String EXTRA_LINE_STYLE = "style";

    /**
     * The style being edited. It is only replaced in onCreateDialog and by the checkbox listeners;
     * everything else changes its fields. lineFront is used without null checks, so a parsed style
     * must have one. lineBack and arrow may be null, which hides their widget groups.
     */
    LineStyle currentStyle;

    private TrackLinePreview trackDrawView ;
    private ColorButton lineFrontColorBtn;
    private ColorButton lineBackColorBtn;
    private ColorButton arrowColorBtn;
    private CheckBox arrowStyleCheckBox;
    private CheckBox lineBackStyleCheckBox;
    private LinearLayout arrowStyleGroup;
    private LinearLayout lineBackStyleGroup;


    private Spinner lineFrontWidthSpinner;
    private Spinner lineFrontStyleSpinner;
    private Spinner lineBackWidthSpinner;
    private Spinner arrowSizeSpinner;
    private Spinner arrowOffsetSpinner;

    /**
     * The style is stored as its JSON text, so lineStyle must be non-null. The id lists are put in
     * the arguments and handed back in every result.
     */
    public static LineStyleDialog newInstance(ArrayList<Long> tracks, ArrayList<Long> folders, LineStyle lineStyle, boolean canDelete) {

        Bundle args = new Bundle();
        args.putSerializable(DIALOG_ARG_TRACK_IDS, tracks);
        args.putSerializable(DIALOG_ARG_FOLDER_IDS, folders);
        args.putString(DIALOG_ARG_STYLE, lineStyle.toJson());
        args.putBoolean(DIALOG_ARG_CAN_DELETE, canDelete);
        LineStyleDialog d = new LineStyleDialog();
        d.setArguments(args);
        return d;
    }

    private void changeColorButton(ColorButton b, int clr) {
        b.setColor(clr);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        Bundle args = getArguments();
        assert args != null;

        final ArrayList<Long> trackIds = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_TRACK_IDS);
        final ArrayList<Long> folderIds = (ArrayList<Long>) args.getSerializable(DIALOG_ARG_FOLDER_IDS);
        boolean canDelete = args.getBoolean(DIALOG_ARG_CAN_DELETE) ;

        // Saved state takes priority over the arguments, so edits made before the dialog is
        // recreated (for example on rotation) are kept. onSaveInstanceState writes the JSON under
        // this same key.
        if( savedInstanceState == null ) {

            String json = args.getString(DIALOG_ARG_STYLE);
            currentStyle = LineStyle.parseJson(json);
        }
        else {
            currentStyle = LineStyle.parseJson(savedInstanceState.getString(DIALOG_ARG_STYLE));
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.edit_line_style_dialog, null);
        trackDrawView = (TrackLinePreview) dialogLayout.findViewById(R.id.options_display) ;

        lineFrontColorBtn =  (ColorButton) dialogLayout.findViewById(R.id.btn_front_color) ;
        arrowColorBtn = (ColorButton) dialogLayout.findViewById(R.id.btn_arrow_color) ;

        arrowStyleCheckBox = (CheckBox) dialogLayout.findViewById(R.id.arrow_show) ;
        lineBackStyleCheckBox = (CheckBox) dialogLayout.findViewById(R.id.line_back_show);

        arrowStyleGroup = (LinearLayout) dialogLayout.findViewById(R.id.line_arrow_group);
        lineBackStyleGroup = (LinearLayout) dialogLayout.findViewById(R.id.line_back_group);


        lineBackColorBtn = (ColorButton) dialogLayout.findViewById(R.id.btn_back_color) ;
        // The pattern bitmap is tiled in both directions as the background behind the line
        // preview.
        Bitmap icon = Resources.getBitmap(getContext(), R.drawable.ic_pattern);

        BitmapDrawable drawable =new BitmapDrawable(icon);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        trackDrawView.setBackgroundDrawable(drawable);

        // The tag gates this listener. It stays false until the first onStyleChanged run, so the
        // setChecked call made while seeding the widgets does not create or drop the arrow. After
        // that, a user toggle sets currentStyle.arrow to a new LineStyle.Arrow or to null and
        // refreshes all widgets. Unchecking discards the previous arrow settings.
        arrowStyleCheckBox.setTag(false);
        arrowStyleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Boolean state = (Boolean)arrowStyleCheckBox.getTag() ;

                if(state) {
                    if ( isChecked ) currentStyle.arrow = new LineStyle.Arrow();
                    else currentStyle.arrow = null ;

                    onStyleChanged();
                }
                else arrowStyleCheckBox.setTag(false) ;
            }
        });

        // Uses the same gate as the arrow box. Unchecking sets lineBack to null, so checking again
        // starts from a new LineStyle.Line instead of the earlier colour and width.
        lineBackStyleCheckBox.setTag(false);
        lineBackStyleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Boolean state = (Boolean)lineBackStyleCheckBox.getTag() ;

                if(state)   {
                    if ( isChecked ) currentStyle.lineBack = new LineStyle.Line() ;
                    else currentStyle.lineBack = null ;

                    onStyleChanged();
                }
                else lineBackStyleCheckBox.setTag(false);
            }
        });


        lineFrontWidthSpinner = (Spinner) dialogLayout.findViewById(R.id.front_line_width_spinner) ;
        ArrayAdapter<String> adapter0 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, LineStyle.LINE_WIDTH_LABELS);
        adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineFrontWidthSpinner.setAdapter(adapter0);
        // The selected position is stored directly as the width index. For example, picking the
        // third label stores width 2, and onStyleChanged later calls setSelection(2). Stored
        // widths must therefore stay within LINE_WIDTH_LABELS. A change is applied only when the
        // reported item view exists and has no tag.
        lineFrontWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if( view != null ) {
                    if( view.getTag() == null ) {
                        currentStyle.lineFront.width = position;
                        updateDisplay();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        lineFrontStyleSpinner = (Spinner) dialogLayout.findViewById(R.id.front_line_style_spinner) ;
        // The spinner items are just the indices 0..n-1 of LINE_DASH_PATTERN_VALUES. The adapter
        // draws each row from its position, so the selected position equals the dashPattern value.
        ArrayList<Integer> values = new ArrayList<>();
        for(int i=0 ; i<LineStyle.LINE_DASH_PATTERN_VALUES.length ; i++) values.add(i);

        LineStyleAdapter adapter1 = new LineStyleAdapter(getActivity(), R.layout.listitem_line_style, values);
        lineFrontStyleSpinner.setAdapter(adapter1);
        lineFrontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if( view != null ) {
                    if( view.getTag() == null ) {
                        currentStyle.lineFront.dashPattern = position;
                        updateDisplay();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });


        arrowOffsetSpinner = (Spinner) dialogLayout.findViewById(R.id.front_line_arrow_spinner) ;
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, LineStyle.ARROW_OFFSET_LABELS);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrowOffsetSpinner.setAdapter(adapter2);
        // Writes to currentStyle.arrow directly, so arrow must be non-null whenever this spinner
        // reports a selection. The position is stored as the offset index into
        // ARROW_OFFSET_LABELS.
        arrowOffsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if( view != null ) {
                    if( view.getTag() == null ) {
                        currentStyle.arrow.offset = position;
                        updateDisplay();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        arrowSizeSpinner = (Spinner) dialogLayout.findViewById(R.id.front_line_arrow_size_spinner) ;
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, LineStyle.ARROW_WIDTH_LABELS);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrowSizeSpinner.setAdapter(adapter3);
        // Stores the position as the arrow width index into ARROW_WIDTH_LABELS. Like the offset
        // spinner, it needs a non-null arrow.
        arrowSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 if( view != null ) {
                    if( view.getTag() == null ) {
                        currentStyle.arrow.width = position;
                        updateDisplay();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Each colour button opens a picker with this fragment as its target. The show tags
        // ("arrow", "front", "back") are the same strings that onColorChanged switches on.
        arrowColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog cp = ColorPickerDialog.newInstance();
                cp.setTargetFragment(LineStyleDialog.this, 0);
                cp.show(getFragmentManager(), "arrow");
            }
        });
        lineFrontColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog cp = ColorPickerDialog.newInstance();
                cp.setTargetFragment(LineStyleDialog.this, 0);
                cp.show(getFragmentManager(), "front");


            }
        });

        lineBackColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog cp = ColorPickerDialog.newInstance();
                cp.setTargetFragment(LineStyleDialog.this, 0);
                cp.show(getFragmentManager(), "back");
            }
        });

        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, LineStyle.LINE_WIDTH_LABELS);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        lineBackWidthSpinner = (Spinner) dialogLayout.findViewById(R.id.back_line_width_spinner) ;
        lineBackWidthSpinner.setAdapter(adapter4);
        // Writes to lineBack without a null check, so this relies on the back line existing
        // whenever its width spinner reports a selection.
        lineBackWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if( view != null ) {
                    if( view.getTag() == null ) {
                        currentStyle.lineBack.width = position;
                        updateDisplay();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });


        builder.setTitle(R.string.edit_line_style);

        // OK returns the ids received plus the edited style as JSON. The parent can only tell OK
        // from Delete by whether EXTRA_LINE_STYLE is null.
        builder.setPositiveButton(R.string.okbutton,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();

                        Bundle result = new Bundle();
                        result.putSerializable(EXTRA_TRACK_LIST, trackIds);
                        result.putSerializable(EXTRA_FOLDER_LIST, folderIds);
                        result.putString(EXTRA_LINE_STYLE, currentStyle.toJson());

                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                    }
                });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }) ;

        // Delete is offered only when the caller allowed it. It sends the same id lists with a
        // null style string.
        if ( canDelete ) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int i) {
                    dlg.dismiss();

                    Bundle result = new Bundle();
                    result.putSerializable(EXTRA_TRACK_LIST, trackIds);
                    result.putSerializable(EXTRA_FOLDER_LIST, folderIds);
                    result.putString(EXTRA_LINE_STYLE, null);

                    getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
                }
            });
        }

        builder.setView(dialogLayout) ;

        // Seeds every widget from currentStyle and arms the checkbox gates before the dialog is
        // created.
        onStyleChanged();

        return builder.create();
    }


    /**
     * Keeps the in-progress style, so a recreated dialog restores the edits instead of the
     * original argument.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(DIALOG_ARG_STYLE, currentStyle.toJson());
    }

    /**
     * Copies currentStyle into the widgets. Each group's visibility and checkbox state follow
     * whether lineBack or arrow is null. Then colours and spinner selections are copied from the
     * parts that exist, and the preview is redrawn. It runs at creation and after each checkbox
     * toggle. Widgets of an absent part keep their last values while hidden.
     */
    void onStyleChanged() {
        if( currentStyle.lineBack == null ) {
            lineBackStyleGroup.setVisibility(View.GONE);
            lineBackStyleCheckBox.setChecked(false);
            lineBackStyleCheckBox.setTag(true);
        }
        else {
            lineBackStyleGroup.setVisibility(View.VISIBLE);
            lineBackStyleCheckBox.setChecked(true);
            lineBackStyleCheckBox.setTag(true);
        }

        if( currentStyle.arrow == null ) {
            arrowStyleGroup.setVisibility(View.GONE);
            arrowStyleCheckBox.setChecked(false);
            arrowStyleCheckBox.setTag(true);
        }
        else {
            arrowStyleGroup.setVisibility(View.VISIBLE);
            arrowStyleCheckBox.setChecked(true);
            arrowStyleCheckBox.setTag(true);
        }

        changeColorButton(lineFrontColorBtn, currentStyle.lineFront.color.clr);
        lineFrontWidthSpinner.setSelection(currentStyle.lineFront.width);
        lineFrontWidthSpinner.setTag(true);
        lineFrontStyleSpinner.setSelection(currentStyle.lineFront.dashPattern);
        lineFrontStyleSpinner.setTag(true);

        if( currentStyle.lineBack != null ) {
            changeColorButton(lineBackColorBtn, currentStyle.lineBack.color.clr);
            lineBackWidthSpinner.setSelection(currentStyle.lineBack.width);
            lineBackWidthSpinner.setTag(true);
        }

        if( currentStyle.arrow != null ) {
            changeColorButton(arrowColorBtn, currentStyle.arrow.color.clr);
            arrowSizeSpinner.setSelection(currentStyle.arrow.width);
            arrowSizeSpinner.setTag(true);

            arrowOffsetSpinner.setSelection(currentStyle.arrow.offset);
            arrowOffsetSpinner.setTag(true);
        }

        updateDisplay();
    }


    /**
     * Redraws only the preview. The spinner and colour handlers call this because their own
     * widgets already show the new value.
     */
    private void updateDisplay() {
        trackDrawView.setStyle(currentStyle);
    }


    /**
     * Applies a picked colour to the part named by the tag and updates the matching button. The
     * "back" and "arrow" cases assume that part is non-null. An unmatched tag changes nothing but
     * still triggers a redraw.
     */
    @Override
    public void onColorChanged(String tag, int clr) {
        switch (tag) {
            case "back":
                currentStyle.lineBack.color.clr = clr ;
                changeColorButton(lineBackColorBtn, clr);
                break;
            case "front":
                currentStyle.lineFront.color.clr = clr ;
                changeColorButton(lineFrontColorBtn, clr);
                break;
            case "arrow":
                currentStyle.arrow.color.clr = clr ;
                changeColorButton(arrowColorBtn, clr);
                break;
        }

        updateDisplay();
    }

    /**
     * Spinner adapter for dash patterns. getView inflates a new row on every call, without reusing
     * convertView, and draws the dash pattern for that position. getItem and getItemId return no
     * data, so the selection listener works from the position alone.
     */
    private class LineStyleAdapter extends BaseAdapter  {

              ArrayList<Integer> list;
            LayoutInflater inflater ;
            int layoutId;

            public LineStyleAdapter(
                    Activity context, int layoutId, ArrayList<Integer> _list) {
                list = _list ;
                 inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.layoutId = layoutId;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            /**
             * The open dropdown list shows the same drawn pattern rows as the closed spinner.
             */
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return getView(position, convertView, parent);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View itemView = inflater.inflate(layoutId, parent, false);

                LineStyleView view = itemView.findViewById(R.id.line_style_image);
                view.setDashPattern(position);
                return itemView;
            }
        }

}
