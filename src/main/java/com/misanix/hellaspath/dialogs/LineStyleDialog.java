/*
 * Lets the user edit a LineStyle for a set of track and folder ids and hands the edited style back
 * through Listener. The style travels as JSON in the arguments and the saved state and is parsed
 * into currentStyle, which every control writes straight into. Checkboxes add or remove the back
 * line and arrow. Spinners store their selected position as a width, dash pattern or offset. Color
 * buttons open ColorPickerDialog instances that call back into onColorChanged. onStyleChanged
 * pushes currentStyle into all controls, and updateDisplay redraws the preview. OK returns the
 * style, Delete (when allowed) returns null, and Cancel returns nothing.
 */
package com.misanix.hellaspath.dialogs;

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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.ui.ColorButton;
import com.misanix.hellaspath.ui.LineStyleView;
import com.misanix.hellaspath.ui.TrackLinePreview;
import com.misanix.hellaspath.utils.Resources;

import java.util.ArrayList;

/**
 * Implements the color picker callback so that pickers shown with this fragment as their target
 * can report the chosen color.
 */
public class LineStyleDialog extends DialogFragment implements ColorPickerDialog.OnColorChangedListener {


    /**
     * Receives the same track and folder id lists that were passed to newInstance; a null style
     * means the user chose Delete.
     */
    public interface Listener {
        void onLineStyleChanged(ArrayList<Long>  tracks, ArrayList<Long>  folders, LineStyle style) ;
    }

    private TrackLinePreview trackDrawView;
    private Listener listener;
    private ColorButton lineFrontColorBtn, lineBackColorBtn, arrowColorBtn;
    private Spinner lineFrontWidthSpinner, lineFrontStyleSpinner, lineBackWidthSpinner, arrowOffsetSpinner, arrowSizeSpinner;
    private CheckBox lineBackStyleCheckBox, arrowStyleCheckBox;

    /**
     * Containers shown or hidden by onStyleChanged depending on whether currentStyle has a back
     * line and an arrow.
     */
    private LinearLayout lineBackStyleGroup, arrowStyleGroup;

    /**
     * Argument keys; DIALOG_ARG_STYLE is also the key under which the style JSON is written to the
     * saved instance state.
     */
    private static final String DIALOG_ARG_TRACK_IDS = "tracks" ;
    private static final String DIALOG_ARG_FOLDER_IDS = "folders" ;
    private static final String DIALOG_ARG_STYLE = "style" ;
    private static final String DIALOG_ARG_CAN_DELETE = "canDelete" ;


    /**
     * Working style, rebuilt from JSON on each onCreateDialog and then mutated in place by every
     * control.
     */
    LineStyle currentStyle ;


    /**
     * The style is serialized with toJson, so the dialog works on the object parsed from that
     * JSON; the id lists are stored as Serializable and cast back to ArrayList<Long> when read.
     */
    public static LineStyleDialog newInstance(ArrayList<Long> tracks, ArrayList<Long> folders, LineStyle style, boolean canDelete) {
        Bundle bundle = new Bundle() ;

        bundle.putSerializable(DIALOG_ARG_TRACK_IDS, tracks) ;
        bundle.putSerializable(DIALOG_ARG_FOLDER_IDS, folders) ;
        bundle.putString(DIALOG_ARG_STYLE, style.toJson()) ;
        bundle.putBoolean(DIALOG_ARG_CAN_DELETE, canDelete) ;

        LineStyleDialog dlg = new LineStyleDialog() ;
        dlg.setArguments(bundle);

        return dlg ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        Bundle bundle  = getArguments() ;

        ArrayList<Long> tracks = (ArrayList<Long>) bundle.getSerializable(DIALOG_ARG_TRACK_IDS) ;
        ArrayList<Long> folders = (ArrayList<Long>) bundle.getSerializable(DIALOG_ARG_FOLDER_IDS) ;
        boolean canDelete = bundle.getBoolean(DIALOG_ARG_CAN_DELETE) ;

        // Saved state takes precedence over the arguments, so edits made before a configuration
        // change survive; onSaveInstanceState writes the current style under the same key.
        if ( savedInstanceState == null ) {
            currentStyle = LineStyle.parseJson(bundle.getString(DIALOG_ARG_STYLE)) ;
        }
        else
            currentStyle = LineStyle.parseJson(savedInstanceState.getString(DIALOG_ARG_STYLE)) ;




        View display = LayoutInflater.from(getActivity()).inflate(R.layout.edit_line_style_dialog, null) ;
        trackDrawView = display.findViewById(R.id.options_display);
        lineFrontColorBtn = display.findViewById(R.id.btn_front_color) ;
        arrowColorBtn = display.findViewById(R.id.btn_arrow_color);
        arrowStyleCheckBox = display.findViewById(R.id.arrow_show) ;
        lineBackStyleCheckBox = display.findViewById(R.id.line_back_show) ;
        arrowStyleGroup = display.findViewById(R.id.line_arrow_group) ;
        lineBackStyleGroup = display.findViewById(R.id.line_back_group) ;

        lineBackColorBtn = display.findViewById(R.id.btn_back_color) ;

        // Tiles the pattern bitmap in both directions as the background of the preview view.
        Bitmap bp = Resources.getBitmap(getContext(), R.drawable.ic_pattern) ;
        BitmapDrawable bd = new BitmapDrawable(bp) ;
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        trackDrawView.setBackgroundDrawable(bd);

        // The tag is a Boolean gate. While it is false, a check change only resets it and leaves
        // the style alone, so the setChecked calls in the first onStyleChanged, made before that
        // method sets the tag to true, do not touch currentStyle. Once it is true, checking
        // creates a default Arrow, unchecking removes it, and all controls are refreshed.
        arrowStyleCheckBox.setTag(false) ;
        arrowStyleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Boolean ignore = (Boolean) arrowStyleCheckBox.getTag() ;

                if ( ignore ) {
                    if ( isChecked  )
                        currentStyle.arrow = new LineStyle.Arrow() ;
                    else
                        currentStyle.arrow = null ;
                    onStyleChanged();
                }
                else arrowStyleCheckBox.setTag(false);
            }
        });

        // Same Boolean gate as the arrow checkbox; enabling adds a default Line as the back line
        // and disabling drops it.
        lineBackStyleCheckBox.setTag(false) ;
        lineBackStyleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Boolean ignore = (Boolean) lineBackStyleCheckBox.getTag() ;
                if ( ignore ) {
                    if (isChecked)
                        currentStyle.lineBack = new LineStyle.Line();
                    else
                        currentStyle.lineBack = null;
                    onStyleChanged();
                }
                else lineBackStyleCheckBox.setTag(false);
            }
        });


        /*
         * front line width adapter
         */

        lineFrontWidthSpinner = display.findViewById(R.id.front_line_width_spinner) ;

        // The selected position is stored as lineFront.width, an index into LINE_WIDTH_LABELS;
        // picking the third label stores 2.
        ArrayAdapter<String> lineWidthAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, LineStyle.LINE_WIDTH_LABELS);
        lineWidthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineFrontWidthSpinner.setAdapter(lineWidthAdapter); // set the adapter to provide layout of rows and content
        lineFrontWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Acts only when a row view was delivered and it carries no tag. The change goes
                // straight into currentStyle, and only the preview is redrawn, not the other
                // controls.
                if ( view != null && view.getTag() == null ) {
                    currentStyle.lineFront.width = position ;
                    updateDisplay() ;
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /*
         * line style spinner
         */

        lineFrontStyleSpinner = display.findViewById(R.id.front_line_style_spinner) ;

        // One entry per dash pattern, from 0 to LINE_DASH_PATTERN_VALUES.length - 1, each drawn by
        // LineStyleAdapter as a sample line.
        ArrayList<Integer> indexes = new ArrayList<>() ;
        for( int i=0 ; i<LineStyle.LINE_DASH_PATTERN_VALUES.length ; i++ ) indexes.add(i) ;

        LineStyleAdapter lineStyleAdapter = new LineStyleAdapter(getActivity(), R.layout.listitem_line_style, indexes );
        lineFrontStyleSpinner.setAdapter(lineStyleAdapter); // set the adapter to provide layout of rows and content
        lineFrontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( view != null && view.getTag() == null ) {
                    // As with width, the spinner position itself becomes the dash pattern index.
                    currentStyle.lineFront.dashPattern = position ;
                    updateDisplay() ;
                }

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /*
         * arrow spinners
         */

        arrowOffsetSpinner = display.findViewById(R.id.front_line_arrow_spinner) ;

        // The offset and size spinners store their positions in currentStyle.arrow as indexes into
        // ARROW_OFFSET_LABELS and ARROW_WIDTH_LABELS.
        ArrayAdapter<String> decorationOffsetAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, LineStyle.ARROW_OFFSET_LABELS);
        decorationOffsetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrowOffsetSpinner.setAdapter(decorationOffsetAdapter);
        arrowOffsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( view != null && view.getTag() == null ) {
                    currentStyle.arrow.offset = position ;
                    updateDisplay() ;
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        arrowSizeSpinner = display.findViewById(R.id.front_line_arrow_size_spinner) ;

        ArrayAdapter<String> decorationSizeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, LineStyle.ARROW_WIDTH_LABELS);
        decorationSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrowSizeSpinner.setAdapter(decorationSizeAdapter);
        arrowSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( view != null && view.getTag() == null ) {
                    currentStyle.arrow.width = position ;
                    updateDisplay() ;
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /*
         * color picker handlers
         */

        arrowColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker targets this fragment and is shown under the tag that onColorChanged
                // switches on, here "arrow".
                ColorPickerDialog dialog = ColorPickerDialog.newInstance() ;
                dialog.setTargetFragment(LineStyleDialog.this, 0) ;
                dialog.show(getFragmentManager(), "arrow") ;
            }
        });


        lineFrontColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog dialog = ColorPickerDialog.newInstance() ;
                dialog.setTargetFragment(LineStyleDialog.this, 0) ;
                dialog.show(getFragmentManager(), "front") ;
            }
        });


        lineBackColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialog dialog = ColorPickerDialog.newInstance() ;
                dialog.setTargetFragment(LineStyleDialog.this, 0) ;
                dialog.show(getFragmentManager(), "back") ;
            }
        });


        // The back line width reuses LINE_WIDTH_LABELS through its own adapter, so front and back
        // widths are indexes into the same label list.
        ArrayAdapter<String> backgroundLinesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, LineStyle.LINE_WIDTH_LABELS);
        backgroundLinesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineBackWidthSpinner = display.findViewById(R.id.back_line_width_spinner);
        lineBackWidthSpinner.setAdapter(backgroundLinesAdapter); // set the adapter to provide layout of rows and content
        lineBackWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if ( view != null && view.getTag() == null ) {
                    currentStyle.lineBack.width = position ;
                    updateDisplay() ;
                }

            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        builder.setTitle(R.string.edit_line_style) ;
        // OK passes the edited currentStyle back together with the original id lists.
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss() ;
                if ( listener != null )
                    listener.onLineStyleChanged(tracks, folders, currentStyle);
            }
        }) ;

        // Cancel discards the edits simply by not calling the listener.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss() ;
            }
        }) ;

        // Delete is offered only when canDelete was set, and it reports a null style for the same
        // ids.
        if ( canDelete )
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    dlg.dismiss() ;
                    if ( listener != null )
                        listener.onLineStyleChanged(tracks, folders, null);
                }
            }) ;

        builder.setView(display) ;



        // Fills every control from currentStyle and arms the checkbox gates, so it must run after
        // all views and listeners above are set up.
        onStyleChanged() ;

        return builder.create() ;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the edited style, not the original argument, under the key that onCreateDialog
        // checks first on recreation.
        outState.putString(DIALOG_ARG_STYLE, currentStyle.toJson());
    }

    /**
     * Pushes currentStyle into the UI. It shows or hides the back line and arrow groups, sets the
     * checkbox states and only then sets their gate tags to true, selects the spinner positions,
     * colors the buttons and redraws the preview. Back line and arrow controls are updated only
     * when those parts exist.
     */
    void onStyleChanged() {
        if ( currentStyle.lineBack == null ) {
            lineBackStyleGroup.setVisibility(View.GONE);
            lineBackStyleCheckBox.setChecked(false);
            lineBackStyleCheckBox.setTag(true);

        }
        else {
            lineBackStyleGroup.setVisibility(View.VISIBLE) ;
            lineBackStyleCheckBox.setChecked(true);
            lineBackStyleCheckBox.setTag(true);
        }

        if ( currentStyle.arrow == null ) {
            arrowStyleGroup.setVisibility(View.GONE) ;
            arrowStyleCheckBox.setChecked(false);
            arrowStyleCheckBox.setTag(true);
        }
        else {
            arrowStyleGroup.setVisibility(View.VISIBLE);
            arrowStyleCheckBox.setChecked(true);
            arrowStyleCheckBox.setTag(true);

        }

        changeColorButton(lineFrontColorBtn,currentStyle.lineFront.color.clr) ;
        lineFrontWidthSpinner.setSelection(currentStyle.lineFront.width) ;
        lineFrontWidthSpinner.setTag(true);
        lineFrontStyleSpinner.setSelection(currentStyle.lineFront.dashPattern);
        lineFrontStyleSpinner.setTag(true);

        if ( currentStyle.lineBack != null ) {
            changeColorButton(lineBackColorBtn, currentStyle.lineBack.color.clr);
            lineBackWidthSpinner.setSelection(currentStyle.lineBack.width);
            lineBackWidthSpinner.setTag(true);
        }

        if ( currentStyle.arrow != null ) {
            changeColorButton(arrowColorBtn, currentStyle.arrow.color.clr);
            arrowSizeSpinner.setSelection(currentStyle.arrow.width);
            arrowSizeSpinner.setTag(true);
            arrowOffsetSpinner.setSelection(currentStyle.arrow.offset);
            arrowOffsetSpinner.setTag(true);
        }

        updateDisplay() ;

    }

    private void changeColorButton(ColorButton btn, int clr) {

        btn.setColor(clr);

    }

    @Override
    public void onColorChanged(String tag, int color) {

        // Matches the fragment tags given when each picker is shown; an unknown tag changes
        // nothing in the style but still redraws the preview.
        switch ( tag ) {
            case "front":
                currentStyle.lineFront.color.clr = color ;
                changeColorButton(lineFrontColorBtn, color) ;
                break ;
            case "arrow":
                currentStyle.arrow.color.clr = color ;
                changeColorButton(arrowColorBtn, color);
                break ;
            case "back":
                currentStyle.lineBack.color.clr = color ;
                changeColorButton(lineBackColorBtn, color);
                break ;
        }

        updateDisplay() ;
    }


    /**
     * Only the preview is refreshed; checkbox and spinner states are left as they are.
     */
    private void updateDisplay() {
        trackDrawView.setStyle(currentStyle);
    }

    private class LineStyleData {
        LineStyleData(int dashPattern) {
            this.dashPattern = dashPattern ;
        }
        int dashPattern ;
    }

    /**
     * The target fragment takes precedence over the host context; whichever is used must implement
     * Listener, or the cast failure is rethrown with a message naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            Fragment frag = getTargetFragment() ;
            if ( frag != null )
                listener = (Listener) frag ;
            else {
                listener = (Listener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()+ " must implement Listener");
        }

    }

    /**
     * Spinner adapter whose rows are sample lines: each position is both the row index and the
     * dash pattern it draws.
     */
    private class LineStyleAdapter extends BaseAdapter {
        LayoutInflater inflater ;
        ArrayList<Integer> list ;
        int layoutId ;

        public LineStyleAdapter(Activity context, int layoutId, ArrayList<Integer> c) {
            super() ;
            list = c;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutId = layoutId ;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a new row on each call and sets its LineStyleView to the dash pattern whose
         * index equals position.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View view_ = inflater.inflate(layoutId, viewGroup, false) ;
            LineStyleView progressPercent = (LineStyleView) view_.findViewById(R.id.line_style_image);
            progressPercent.setDashPattern(position);
            return view_ ;
        }

        /**
         * The drop-down list shows the same sample rows as the closed spinner.
         */
        @Override
        public View getDropDownView(int position, View view, ViewGroup viewGroup) {
            return getView(position, view, viewGroup) ;
        }


    }

}
