/*
 * Lets the user edit how one track is drawn and returns the result. The track id and its
 * TrackDrawOptions arrive as fragment arguments, with the options stored as Gson JSON, and are
 * unpacked into per-part working fields. Each spinner, color button and color-picker result
 * changes one field and then calls updateDisplay, which rebuilds options from all the fields and
 * hands the preview a LineStyle made from them. Spinner positions map to fixed dp sizes converted
 * to pixels, and the initial width selections are found by matching the stored pixel widths back
 * to those positions. OK passes the track id and the last rebuilt options to the target fragment
 * that onAttach took as listener; Cancel only dismisses.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.ColorRef;
import com.misanix.hellaspath.model.LineStyle;
import com.misanix.hellaspath.model.TrackDrawOptions;
import com.misanix.hellaspath.ui.ColorSelectionDialog;
import com.misanix.hellaspath.ui.LineStyleView;
import com.misanix.hellaspath.ui.TrackLinePreview;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements OnColorChangedListener because the color pickers it opens get this fragment as their
 * target, so their results come back through onColorChanged.
 */
public class EditTrackDisplayDialog extends DialogFragment implements ColorSelectionDialog.OnColorChangedListener {


    /**
     * Argument keys shared by newInstance, which writes the bundle, and onCreateDialog, which
     * reads it back.
     */
    private static final String DIALOG_ARG_TRACK_ID = "id";
    private static final String DIALOG_ARG_INIT_OPTIONS = "options";

    private TrackLinePreview trackDrawView;

    /**
     * Track id read from the arguments; it is not edited here and is only passed back unchanged
     * when OK is pressed.
     */
    private long id;

    /**
     * Working copies of the options being edited: colors are ints, and widths, sizes and dash
     * lengths are in pixels. updateDisplay builds every new options object from these fields.
     */
    int lineFrontColor, lineBackColor, arrowColor;
    float lineFrontWidth, lineBackWidth, arrowSize;
    float[] lineFrontDashArray;

    /**
     * Zero means no arrow: updateDisplay only builds an arrow while this is above 0.
     */
    float arrowOffset = 0;

    /**
     * Replaced on every updateDisplay call, so it always holds the options built from the current
     * fields, and that is what OK reports.
     */
    TrackDrawOptions options;
    private Button lineFrontColorBtn, lineBackColorBtn, arrowColorBtn;

    private Spinner lineFrontWidthSpinner, lineFrontStyleSpinner, lineBackWidthSpinner, arrowOffsetSpinner, arrowSizeSpinner;

    private boolean isInitializing;

    /**
     * Receives the unchanged track id and the edited options when the user presses OK.
     */
    public interface OnTrackDisplayChangedListener {
        void onTrackDisplayChanged(long track_id, TrackDrawOptions options);
    }

    private OnTrackDisplayChangedListener listener;

    /**
     * The options travel as a JSON string in the arguments, so onCreateDialog works on its own
     * deserialized copy rather than on the caller's object.
     */
    public static EditTrackDisplayDialog newInstance(long track_id, TrackDrawOptions options) {

        Bundle args = new Bundle();
        args.putLong(DIALOG_ARG_TRACK_ID, track_id);
        String json = new Gson().toJson(options, TrackDrawOptions.class);
        args.putString(DIALOG_ARG_INIT_OPTIONS, json);
        EditTrackDisplayDialog dialog = new EditTrackDisplayDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        isInitializing = true;

        Bundle args = getArguments();
        id = args.getLong(DIALOG_ARG_TRACK_ID);
        String json = args.getString(DIALOG_ARG_INIT_OPTIONS);
        // setDrawOptions must run before the spinners are set up, because their initial selections
        // are computed from the fields it fills.
        options = new Gson().fromJson(json, TrackDrawOptions.class);
        setDrawOptions(options);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated with no parent because the AlertDialog takes the view through setView further
        // down.
        final View dialogView = inflater.inflate(R.layout.edit_track_display_dialog, null);

        trackDrawView = dialogView.findViewById(R.id.options_display);

        lineFrontColorBtn = dialogView.findViewById(R.id.btn_front_color);
        changeColorButton(lineFrontColorBtn, lineFrontColor);

        lineBackColorBtn = dialogView.findViewById(R.id.btn_back_color);

        lineFrontWidthSpinner = dialogView.findViewById(R.id.front_line_width_spinner);
        ArrayAdapter<CharSequence> lineFrontWidthAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.line_width, android.R.layout.simple_spinner_item);
        lineFrontWidthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lineFrontWidthSpinner.setAdapter(lineFrontWidthAdapter);
        // The front width list starts at 1 dp, so position i stands for i+1 dp. For example, a
        // stored width equal to 3 dp in pixels selects position 2.
        lineFrontWidthSpinner.setSelection(findWidthPosition(lineFrontWidth, 1, lineFrontWidthAdapter.getCount()));
        lineFrontWidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
             // the first callback comes from the initial layout, not from the user
             boolean initialized = false;

             @Override
             public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 if ( !initialized ) {
                     initialized = true;
                     return;
                 }

                 // Position i sets a width of i+1 dp, for example position 4 gives 5 dp. A
                 // position past 11 leaves the width unchanged but still refreshes the preview.
                 switch(position) {
                     case 0:
                         lineFrontWidth = Units.dpToPixels(getContext(), 1);
                         break;
                     case 1:
                         lineFrontWidth = Units.dpToPixels(getContext(), 2);
                         break;
                     case 2:
                         lineFrontWidth = Units.dpToPixels(getContext(), 3);
                         break;
                     case 3:
                         lineFrontWidth = Units.dpToPixels(getContext(), 4);
                         break;
                     case 4:
                         lineFrontWidth = Units.dpToPixels(getContext(), 5);
                         break;
                     case 5:
                         lineFrontWidth = Units.dpToPixels(getContext(), 6);
                         break;
                     case 6:
                         lineFrontWidth = Units.dpToPixels(getContext(), 7);
                         break;
                     case 7:
                         lineFrontWidth = Units.dpToPixels(getContext(), 8);
                         break;
                     case 8:
                         lineFrontWidth = Units.dpToPixels(getContext(), 9);
                         break;
                     case 9:
                         lineFrontWidth = Units.dpToPixels(getContext(), 10);
                         break;
                     case 10:
                         lineFrontWidth = Units.dpToPixels(getContext(), 11);
                         break;
                     case 11:
                         lineFrontWidth = Units.dpToPixels(getContext(), 12);
                         break;
                 }

                updateDisplay();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        lineFrontStyleSpinner = dialogView.findViewById(R.id.front_line_style_spinner);
        // Three styles in list order: no dash pattern, 8 dp dashes with 8 dp gaps, and 1 dp dashes
        // with 4 dp gaps, all converted to pixels here.
        ArrayList<LineStyleData> data = new ArrayList<>();
        data.add(new LineStyleData(null));
        data.add(new LineStyleData(new float[]{Units.dpToPixels(getContext(), 8),  Units.dpToPixels(getContext(), 8)}));
        data.add(new LineStyleData(new float[]{Units.dpToPixels(getContext(), 1),  Units.dpToPixels(getContext(), 4)}));
        LineStyleAdapter adapter = new LineStyleAdapter(getActivity(), R.layout.listitem_line_style, data);
        lineFrontStyleSpinner.setAdapter(adapter);
        // Arrays.equals treats two nulls as equal, so null options select the first entry. A
        // stored pattern that matches none of the pixel arrays leaves the spinner at its default
        // position 0.
        for (int i = 0; i < data.size(); i++) {
            if (Arrays.equals(data.get(i).dashPattern, lineFrontDashArray)) lineFrontStyleSpinner.setSelection(i);
        }
        lineFrontStyleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean initialized = false;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the first callback, which reports the initial selection, so the loaded
                // dash pattern is not overwritten. Later picks copy the pattern array of the
                // chosen entry.
                if ( initialized ) {
                    lineFrontDashArray = data.get(position).dashPattern;
                    updateDisplay();
                }
                initialized = true;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        arrowOffsetSpinner = dialogView.findViewById(R.id.front_line_arrow_spinner);
        ArrayAdapter<CharSequence> arrowOffsetAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.arrow_offsets, android.R.layout.simple_spinner_item);
        arrowOffsetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrowOffsetSpinner.setAdapter(arrowOffsetAdapter);
        // This spinner gets no initial selection, so it starts at position 0. Skipping the first
        // callback keeps the offset loaded from the options instead of resetting it to 0 and
        // removing the arrow.
        arrowOffsetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean initialized = false;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ( !initialized ) {
                    initialized = true;
                    return;
                }

                // Position 0 sets the offset to 0, which removes the arrow in updateDisplay.
                // Positions 1 to 3 set 100, 150 and 200 dp in pixels.
                switch(position) {
                    case 0:
                        arrowOffset = 0;
                        break;
                    case 1:
                        arrowOffset = Units.dpToPixels(getContext(), 100);
                        break;
                    case 2:
                        arrowOffset = Units.dpToPixels(getContext(), 150);
                        break;
                    case 3:
                        arrowOffset = Units.dpToPixels(getContext(), 200);
                        break;
                }

                updateDisplay();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        arrowSizeSpinner = dialogView.findViewById(R.id.front_line_arrow_size_spinner);
        ArrayAdapter<CharSequence> arrowSizeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.arrow_sizes, android.R.layout.simple_spinner_item);
        arrowSizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrowSizeSpinner.setAdapter(arrowSizeAdapter);
        // Like the offset spinner, this one has no initial selection; ignoring the first callback
        // keeps the loaded arrow size.
        arrowSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            boolean initialized = false;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ( !initialized ) {
                    initialized = true;
                    return;
                }

                // Positions 0 to 3 give 4, 6, 8 and 10 dp. For example, position 2 sets 8 dp in
                // pixels.
                switch(position) {
                    case 0:
                        arrowSize = Units.dpToPixels(getContext(), 4);
                        break;
                    case 1:
                        arrowSize = Units.dpToPixels(getContext(), 6);
                        break;
                    case 2:
                        arrowSize = Units.dpToPixels(getContext(), 8);
                        break;
                    case 3:
                        arrowSize = Units.dpToPixels(getContext(), 10);
                        break;
                }

                updateDisplay();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        lineFrontColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorSelectionDialog dialog = ColorSelectionDialog.newInstance(lineFrontColor);
                // With this fragment as target, the chosen color comes back through
                // onColorChanged, and the "front" tag used to show the picker is the case that
                // onColorChanged handles for this button.
                dialog.setTargetFragment(EditTrackDisplayDialog.this, 0);
                dialog.show(getFragmentManager(), "front");

            }
        });

        changeColorButton(lineBackColorBtn, lineBackColor);

        lineBackColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorSelectionDialog dialog = ColorSelectionDialog.newInstance(lineBackColor);
                dialog.setTargetFragment(EditTrackDisplayDialog.this, 0);
                // Shown under the "back" tag, which onColorChanged matches to update the back line
                // color and its button.
                dialog.show(getFragmentManager(), "back");
            }
        });

        ArrayAdapter<CharSequence> lineBackWidthAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.line_width_back, android.R.layout.simple_spinner_item);
        lineBackWidthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        lineBackWidthSpinner = dialogView.findViewById(R.id.back_line_width_spinner);
        lineBackWidthSpinner.setAdapter(lineBackWidthAdapter);
        // The back list starts at 0, so position i stands for i dp. A stored width equal to 3 dp
        // in pixels selects position 3, and a width with no exact match falls back to position 0.
        lineBackWidthSpinner.setSelection(findWidthPosition(lineBackWidth, 0, lineBackWidthAdapter.getCount()));
        lineBackWidthSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            boolean initialized = false;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if ( !initialized ) {
                    initialized = true;
                    return;
                }

                // Position 0 sets the width to 0, which makes updateDisplay drop the back line.
                // Positions 1 to 12 set the same number of dp in pixels.
                switch(position) {
                    case 0:
                        lineBackWidth = 0;
                        break;
                    case 1:
                        lineBackWidth = Units.dpToPixels(getContext(), 1);
                        break;
                    case 2:
                        lineBackWidth = Units.dpToPixels(getContext(), 2);
                        break;
                    case 3:
                        lineBackWidth = Units.dpToPixels(getContext(), 3);
                        break;
                    case 4:
                        lineBackWidth = Units.dpToPixels(getContext(), 4);
                        break;
                    case 5:
                        lineBackWidth = Units.dpToPixels(getContext(), 5);
                        break;
                    case 6:
                        lineBackWidth = Units.dpToPixels(getContext(), 6);
                        break;
                    case 7:
                        lineBackWidth = Units.dpToPixels(getContext(), 7);
                        break;
                    case 8:
                        lineBackWidth = Units.dpToPixels(getContext(), 8);
                        break;
                    case 9:
                        lineBackWidth = Units.dpToPixels(getContext(), 9);
                        break;
                    case 10:
                        lineBackWidth = Units.dpToPixels(getContext(), 10);
                        break;
                    case 11:
                        lineBackWidth = Units.dpToPixels(getContext(), 11);
                        break;
                    case 12:
                        lineBackWidth = Units.dpToPixels(getContext(), 12);
                        break;
                }

                if ( initialized )   updateDisplay();
                initialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Draws the loaded options before any user change and rebuilds options, so pressing OK
        // without edits still reports a valid object. trackDrawView must already be assigned
        // before this call.
        updateDisplay();

        builder.setTitle(R.string.edit_track_display);
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reports options as last rebuilt by updateDisplay, not the object deserialized
                // from the arguments.
                listener.onTrackDisplayChanged(id, options);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);

        return builder.create();

    }

    private void changeColorButton(Button btn, int color) {
        // mutate() gives this button its own drawable state, so recoloring it does not also
        // recolor other views that share the same background resource.
        Drawable d = btn.getBackground().mutate();

        // Only shape, gradient and plain color backgrounds are recolored; any other drawable type
        // is left as it is.
        if (d instanceof ShapeDrawable) {
            ((ShapeDrawable)d).getPaint().setColor(color);
        } else if (d instanceof GradientDrawable) {
            ((GradientDrawable)d).setColor(color);
        } else if (d instanceof ColorDrawable) {
            ((ColorDrawable)d).setColor(color);
        }

    }


    /**
     * Returns the first position whose dp value, firstDp + i converted to pixels, exactly equals
     * width, or 0 when none matches. The comparison is exact float equality, so a width must equal
     * the conversion result exactly to be found.
     */
    private int findWidthPosition(float width, int firstDp, int count) {
        for (int i = 0; i < count; i++) {
            if (Units.dpToPixels(getContext(), firstDp + i) == width) return i;
        }
        return 0;
    }

    @Override
    public void onColorChanged(String tag, int color) {

        // The tag selects which color field and button change. A tag that matches no case changes
        // nothing but still refreshes the preview, and a null tag would throw from the string
        // switch.
        switch(tag) {
            case "back":
                lineBackColor = color;
                changeColorButton(lineBackColorBtn, color);
                break;
            case "front":
                lineFrontColor = color;
                changeColorButton(lineFrontColorBtn, color);
                break;
            case "arrow":
                arrowColor = color;
                changeColorButton(arrowColorBtn, color);
                break;

        }

        updateDisplay();
    }

    /**
     * One entry of the style spinner: a dash pattern in pixels, or null for no pattern.
     */
    private class LineStyleData {
        LineStyleData(float[] data) { dashPattern = data; }
        public float dashPattern[];
    }

    /**
     * Supplies the rows for the line style spinner. The selection listener reads the pattern from
     * the data list by position, so getItem and getItemId carry no data.
     */
    private class LineStyleAdapter extends BaseAdapter {

        public LineStyleAdapter(Activity activity, int layout, ArrayList<LineStyleData> list) {
            this.list = list;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutId = layout;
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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call; the recycled view passed in is not reused.
            View row = inflater.inflate(layoutId, viewGroup , false);

            LineStyleView v = row.findViewById(R.id.line_style_image);

            // The row's preview view is given the position in the list, not the pattern array.
            v.setDashPattern(i);

            return row;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            // The drop-down rows are built the same way as the closed spinner's row.
            return getView(i, view, viewGroup);
        }

        int layoutId;
        ArrayList<LineStyleData> list;
        LayoutInflater inflater;
    }

    /**
     * lineFront must be non-null since it is read without a check. When lineBack or arrow is null,
     * the width or offset field keeps its default of 0, so updateDisplay leaves that part out.
     */
    private void setDrawOptions(TrackDrawOptions options) {
        lineFrontColor = options.lineFront.color;
        lineFrontWidth = options.lineFront.lineWidth;
        lineFrontDashArray = options.lineFront.dashPattern;

        if ( options.lineBack != null ) {
            lineBackColor = options.lineBack.color;
            lineBackWidth = options.lineBack.lineWidth;
        }

        if ( options.arrow != null ) {
            arrowColor = options.arrow.color;
            arrowSize = options.arrow.size;
            arrowOffset = options.arrow.offset;
        }
    }

    /**
     * Rebuilds options from the fields, so a zero back width or a zero arrow offset removes that
     * part, and shows them in the preview. If the options had no arrow, arrowSize stays 0 until
     * the size spinner is changed.
     */
    private void updateDisplay() {
        TrackDrawOptions.Line lineFront = new TrackDrawOptions.Line(lineFrontColor, lineFrontWidth, lineFrontDashArray);
        TrackDrawOptions.Line lineBack = (lineBackWidth > 0) ?  new TrackDrawOptions.Line(lineBackColor, lineBackWidth, null) : null;
        final TrackDrawOptions.Arrow arrow = (arrowOffset > 0) ? new TrackDrawOptions.Arrow(arrowColor, 4, arrowSize, arrowOffset) : null;

        // Because every part is rebuilt from the fields, a back width of 0 or an arrow offset of 0
        // really removes that part from the result sent on OK.
        options = new TrackDrawOptions(lineFront, lineBack, arrow);

        // The preview draws a LineStyle, whose sizes are table indexes, so it is handed lines and
        // an arrow that give back the options' pixel sizes as they are.
        LineStyle style = new LineStyle();
        style.lineFront = previewLine(lineFront);
        style.lineBack = (lineBack != null) ? previewLine(lineBack) : null;
        if ( arrow != null ) {
            style.arrow = new LineStyle.Arrow() {
                @Override public float getWidthPx(Context ctx) { return arrow.size; }
                @Override public float getOffsetPx(Context ctx) { return arrow.offset; }
            };
            style.arrow.color = new ColorRef(arrow.color);
        }
        trackDrawView.setStyle(style);
    }

    /**
     * Static, so the anonymous line holds only the options line it wraps. The context is ignored
     * and the stored pixel width and dash pattern are returned unchanged.
     */
    private static LineStyle.Line previewLine(final TrackDrawOptions.Line line) {
        LineStyle.Line l = new LineStyle.Line() {
            @Override public float getWidthPx(Context ctx) { return line.lineWidth; }
            @Override public float[] getDashPatternPx(Context ctx) { return line.dashPattern; }
        };
        l.color = new ColorRef(line.color);
        return l;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The listener comes from the target fragment, so the caller must set a target that
            // implements OnTrackDisplayChangedListener before this dialog is attached. A target of
            // another type is reported as a ClassCastException with a clearer message.
            listener = (OnTrackDisplayChangedListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Listener");
        }
    }

}
