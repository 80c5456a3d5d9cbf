/*
 * Lets the user pick a color from a stock palette or from a saved list of user colors, and add or
 * remove user colors. The two palettes share selectedColor and hasSelection, and selecting in one
 * clears the other's check mark. The add button opens a ColorSelectionDialog with this fragment as
 * its target; the chosen color comes back through onColorChanged, where it is appended and saved.
 * User colors are stored as a JSON array string in the default SharedPreferences under
 * KEY_USER_COLORS. OK reports the selection, with this fragment's tag, to the listener found in
 * onAttach.
 */
package com.misanix.hellaspath.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ColorPickerDialog extends DialogFragment implements ColorSelectionDialog.OnColorChangedListener {

    static final String DIALOG_ARG_COLOR = "color";
    static final String DIALOG_ARG_TAG = "tag";
    AppCompatImageView addColorBtn, removeColorBtn;
    ColorPaletteView stockColors, userColors;
    /**
     * Only meaningful while hasSelection is true.
     */
    int selectedColor = Color.WHITE;
    boolean hasSelection = false;
    SharedPreferences prefs;
    public static final String KEY_USER_COLORS = "user_colors";

    public interface OnColorChangedListener {
        void onColorChanged(String tag, int color);
    }

    private OnColorChangedListener listener;


    /**
     * Result from ColorSelectionDialog: the new color becomes the selection, is appended to the
     * user palette and is saved at once. addColor does not check for duplicates, so the same color
     * can be stored twice.
     */
    @Override
    public void onColorChanged(String tag, int color) {

        selectedColor = color;
        hasSelection = true;

        userColors.setVisibility(View.VISIBLE);
        userColors.addColor(color);
        Integer[] colors = userColors.getColors();
        saveUserColors(colors);
    }

    public static ColorPickerDialog newInstance() {

        ColorPickerDialog dialogFragment = new ColorPickerDialog();

        return dialogFragment;
    }


    /**
     * prefs must already be set by onCreateDialog. If the key is missing, its "" default is not
     * valid JSON, and malformed JSON or a non-integer entry throws JSONException, giving an empty
     * list.
     */
    Integer[] loadUserColors() {
        String json = prefs.getString(KEY_USER_COLORS, "");
        try {
            JSONArray jarray = new JSONArray(json);

            Integer[] colors = new Integer[jarray.length()];

            for(int i=0 ; i<jarray.length() ; i++)
                colors[i] = jarray.getInt(i);

            return colors;
        } catch (JSONException e) {
            return new Integer[0];
        }
    }

    /**
     * Colors are stored as signed ints; for example, opaque black 0xff000000 is saved as
     * -16777216.
     */
    void saveUserColors(Integer[] colors) {
        JSONArray jarray = new JSONArray();
        for(Integer col: colors) {
            jarray.put(col.intValue());
        }
        String json = jarray.toString();
        // apply writes in the background, so the method returns without waiting for storage.
        prefs.edit().putString(KEY_USER_COLORS, json).apply();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // prefs has to be set before loadUserColors is called below.
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.color_picker_dialog, null);
        stockColors = (ColorPaletteView) v.findViewById(R.id.stock_colors);
        stockColors.setListener(new ColorPaletteView.Listener() {
            @Override
            public void onPaletteColorSelected(int unit) {
                selectedColor = unit;
                hasSelection = true;
                // Only user colors can be removed, so picking a stock color hides the remove
                // button.
                userColors.clearSelection();
                removeColorBtn.setVisibility(View.GONE);
            }
        });

        userColors = (ColorPaletteView) v.findViewById(R.id.user_colors);
        Integer[] colors = loadUserColors();
        userColors.setColors(colors);
        if(colors.length > 0)
            userColors.setVisibility(View.VISIBLE);

        userColors.setListener(new ColorPaletteView.Listener() {
            @Override
            public void onPaletteColorSelected(int unit) {
                selectedColor = unit;
                hasSelection = true;
                stockColors.clearSelection();
                removeColorBtn.setVisibility(View.VISIBLE);
            }
        });

        addColorBtn = (AppCompatImageView) v.findViewById(R.id.add_color_btn);
        addColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The current selection, or -1 when nothing is selected, is passed as the starting
                // color.
                ColorSelectionDialog dialog = ColorSelectionDialog.newInstance(hasSelection ? selectedColor : -1);
                // This fragment implements ColorSelectionDialog.OnColorChangedListener, so it
                // becomes the target that receives the chosen color.
                dialog.setTargetFragment(ColorPickerDialog.this, 0);
                dialog.show(getParentFragmentManager(), "add_color");
            }
        });

        removeColorBtn = (AppCompatImageView) v.findViewById(R.id.remove_color_btn);
        removeColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remove button is shown only after a user-palette pick, so selectedColor
                // holds a user color; only its first equal entry is removed.
                userColors.removeColor(selectedColor);
                userColors.clearSelection();
                hasSelection = false;
                removeColorBtn.setVisibility(View.GONE);
                Integer[] colors = userColors.getColors();
                // An empty palette is hidden but still saved, storing an empty JSON array.
                if(colors.length == 0)
                    userColors.setVisibility(View.GONE);
                saveUserColors(colors);

            }
        });


        builder.setView(v);


                                    // the positive button of the dialog reports the selected color
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK with nothing selected reports nothing.
                if ( listener != null && hasSelection)
                    listener.onColorChanged(getTag(), selectedColor);
            }
        }) ;

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }) ;

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The listener is the target fragment if one is set, otherwise the hosting context; a
        // failed cast is rethrown with a clearer message.
        try {
            Fragment tf = getTargetFragment();
            if(tf == null) {
                listener = (OnColorChangedListener) context;
            }
            else
                listener = (OnColorChangedListener) tf;
        }
        catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement OnColorChangedListener");
        }
    }
}
