/*
 * Asks the user which point of a track to navigate to and hands the choice back to the parent
 * fragment manager. newInstance packs the track id, name, type and a GeoPoint (as Gson JSON) into
 * the arguments. onCreateDialog reads them back, builds a Material alert dialog from the
 * navigation_dialog layout with three radio buttons, and shows the track name. OK turns the
 * checked button into a target code and posts the id, type, target and the same coordinate JSON
 * under REQUEST_KEY. Cancel only closes the dialog and posts nothing.
 */
package com.misanix.hellaspath.map.controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.R;

import org.osmdroid.util.GeoPoint;

public class NavigationDialog extends DialogFragment {

    /**
     * Receivers listen on this key, and a result is posted only when OK is pressed.
     */
    public static final String REQUEST_KEY = "navigation_request";

    /**
     * Result bundle keys. EXTRA_TARGET_COORDS carries JSON text, so the receiver must parse it
     * with Gson back into a GeoPoint.
     */
    public static final String EXTRA_TRACK_ID = "id";
    public static final String EXTRA_TRACK_TYPE = "type";
    public static final String EXTRA_TARGET_COORDS = "target_coords";
    public static final String EXTRA_TARGET_TYPE = "target_type";

    /**
     * Private argument keys, separate from the result keys, used only between newInstance and
     * onCreateDialog.
     */
    private static final String KEY_DIALOG_ARGS_TRACK_TYPE = "track_type";
    private static final String KEY_DIALOG_ARGS_TRACK_ID = "track_id";
    private static final String KEY_DIALOG_ARGS_TRACK_NAME = "track_name";
    private static final String KEY_DIALOG_ARGS_COORDS = "coords";

    SharedPreferences prefs ;

    private static Gson gson = new GsonBuilder().create();

    public static NavigationDialog newInstance(long trackId, String trackName, int type, GeoPoint coords) {

        NavigationDialog dialog = new NavigationDialog();

        Bundle args = new Bundle();
        args.putLong(KEY_DIALOG_ARGS_TRACK_ID, trackId);
        args.putString(KEY_DIALOG_ARGS_TRACK_NAME, trackName);
        args.putInt(KEY_DIALOG_ARGS_TRACK_TYPE, type);
        // Coordinates stay JSON text in both the arguments and the result, so they pass through
        // this dialog unchanged.
        args.putString(KEY_DIALOG_ARGS_COORDS, gson.toJson(coords));
        dialog.setArguments(args);

        return dialog;
    }



    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);
        builder.setTitle(R.string.navigate_along_track);

        Bundle args = getArguments();
        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // The -1 defaults appear only when the dialog was built without newInstance, and they are
        // forwarded as they are in the result.
        long trackId = args.getLong(KEY_DIALOG_ARGS_TRACK_ID, -1L);
        String trackName = args.getString(KEY_DIALOG_ARGS_TRACK_NAME);
        int trackType = args.getInt(KEY_DIALOG_ARGS_TRACK_TYPE, -1);

        final GeoPoint coords = gson.fromJson(args.getString(KEY_DIALOG_ARGS_COORDS), GeoPoint.class);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // A null parent is passed because the AlertDialog attaches this view itself through
        // setView.
        View view = inflater.inflate(R.layout.navigation_dialog, null);
        builder.setView(view);

        RadioButton start = view.findViewById(R.id.track_start);
        RadioButton stop = view.findViewById(R.id.track_stop);
        RadioButton current = view.findViewById(R.id.track_current);

        TextView name = view.findViewById(R.id.track_name);
        name.setText(trackName);

        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Target code: start gives 1 and current gives 2. Anything else, including the
                // track_stop button or no selection, gives 0.
                int target;

                if(start.isChecked())
                    target = 1;
                else if ( current.isChecked())
                    target = 2;
                else
                    target = 0;

                Bundle res = new Bundle();

                res.putLong(EXTRA_TRACK_ID, trackId);
                res.putInt(EXTRA_TRACK_TYPE, trackType);
                res.putInt(EXTRA_TARGET_TYPE, target);
                res.putString(EXTRA_TARGET_COORDS, gson.toJson(coords));

                // setFragmentResult keeps the bundle until a listener for REQUEST_KEY is started,
                // so delivery does not depend on this dialog still existing after dismiss.
                getParentFragmentManager().setFragmentResult(REQUEST_KEY, res);
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();

        return alertDialog;

    }

}
