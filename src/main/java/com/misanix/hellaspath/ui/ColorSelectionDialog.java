/*
 * Lets the user pick a colour, either with a picker that has an alpha slider or with a random
 * opaque colour, and hands it back when OK is pressed. newInstance stores the starting colour in
 * the arguments, and onCreateDialog reads it back, builds the views and seeds them through
 * setColor. Picker moves, random rolls and setColor all write selectedColor and tint the preview
 * image, so OK reports whichever of them came last. The receiver is resolved in onAttach, before
 * the dialog is built. It gets the dialog's tag, so one receiver can tell several dialogs apart.
 */
package com.misanix.hellaspath.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.misanix.hellaspath.R;

import java.util.Random;

public class ColorSelectionDialog extends DialogFragment implements ColorPickerView.OnColorChangedListener {

    ColorPickerView cpView;
    AppCompatImageView selectedColorView ;
    Button randomColorBtn;

    /**
     * Callback for the chosen colour: tag is the tag the dialog was shown with, and color is a
     * packed ARGB int.
     */
    public interface OnColorChangedListener
    {
        public void onColorChanged(String tag, int color);
    }

    static final String DIALOG_ARG_TAG = "tag";
    static final String DIALOG_ARG_COLOR = "color";


    private OnColorChangedListener listener ;

    /**
     * Colour currently shown. It is written by the picker callback and by setColor, and read only
     * by the OK handler.
     */
    int selectedColor ;

    /**
     * One generator shared by every instance of the dialog.
     */
    static private Random rnd = new Random();

    public static ColorSelectionDialog newInstance(int color) {

        ColorSelectionDialog dialog = new ColorSelectionDialog();

        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG_COLOR, color);
        dialog.setArguments(args);

        return dialog;

    }


    /**
     * Called by the picker while the user drags. It updates only the stored colour and the
     * preview, because the picker already shows the colour.
     */
    @Override
    public void onColorChanged(int color) {
        Log.i("new color", String.valueOf(color));
        selectedColor = color ;
        ImageViewCompat.setImageTintList(selectedColorView, ColorStateList.valueOf(color));
    }

    /**
     * Moves the picker as well as the preview. It touches cpView and selectedColorView, so it may
     * only run after onCreateDialog has looked them up.
     */
    public void setColor(int color)
    {
        selectedColor = color;
        ImageViewCompat.setImageTintList(selectedColorView, ColorStateList.valueOf(color));
        cpView.setColor(color);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder  b = new AlertDialog.Builder(getActivity());

        Bundle args = getArguments();

        int color = args.getInt(DIALOG_ARG_COLOR);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.color_selection_dialog, null);

        cpView =(ColorPickerView) view.findViewById(R.id.view) ;
        cpView.setOnColorChangedListener(this);
        cpView.setAlphaSliderVisible(true);
        cpView.setAlphaSliderText(R.string.opacity);

        selectedColorView = view.findViewById(R.id.selected_color_view);
        randomColorBtn = view.findViewById(R.id.random_color_button);
        randomColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha is fixed at 255, so random colours are always opaque; nextInt(256) gives
                // each channel a value from 0 to 255.
                int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                setColor(color);
            }
        });

        // Seeds the preview and the picker with the colour passed to newInstance, which is why it
        // comes after the view lookups above.
        setColor(color);

        b.setView(view);

        b.setPositiveButton(R.string.okbutton, (dialogInterface, _which) ->  {
            // No dismiss call is needed here, because AlertDialog closes itself after a button
            // handler runs.
            listener.onColorChanged(getTag(), selectedColor);
        }) ;

        b.setNegativeButton(R.string.cancel, (dialogInterface, _which) ->  {
            dialogInterface.dismiss();
        });


        return b.create();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // A target fragment, when set, is used as the receiver instead of the host activity. A
        // receiver that does not implement the interface fails here at attach time rather than
        // later on OK.
        try {
            Fragment targetFragment = getTargetFragment();

            if ( targetFragment == null ) {
                listener = (OnColorChangedListener) context; // if no target fragment simply get the activity
            }
            else listener = (OnColorChangedListener) targetFragment ;

        }
        catch(ClassCastException e){
            throw new ClassCastException("Calling Fragment must implement OnColorChangedListener");
        }
    }

}
