/*
 * Asks how to follow a track and passes the choice to a listener. The track id, name, type and a
 * point are stored in the fragment arguments, with the point as a Gson JSON string. onCreateDialog
 * decodes them, shows the track name with three radio buttons, and on OK maps the selection to a
 * mode number for onTrackFollow.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.R;

import org.osmdroid.util.GeoPoint;

public class NavigationDialog extends DialogFragment {


    /**
     * One shared Gson instance encodes the point in newInstance and decodes it in onCreateDialog.
     */
    private static Gson gson  = new GsonBuilder().create();

    private Listener listener;

    SharedPreferences prefs;


    private static final String KEY_DIALOG_ARGS_TRACK_ID = "track_id" ;
    private static final String KEY_DIALOG_ARGS_TRACK_NAME = "track_name" ;
    private static final String KEY_DIALOG_ARGS_TRACK_TYPE = "track_type" ;
    private static final String KEY_DIALOG_ARGS_COORDS = "coords" ;


    public NavigationDialog() {}

    public interface Listener {
        void onTrackFollow(long trackId, int trackType, int mode, GeoPoint point);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The target fragment, when set, is the listener; otherwise the host context is. A host
        // implementing neither fails the cast with ClassCastException.
        Fragment targetFragment =  getTargetFragment() ;
        if (targetFragment != null)
            listener = (Listener) targetFragment;
        else
            listener = (Listener) context;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) ;
        builder.setTitle(R.string.navigate_along_track);

        final Bundle arguments = getArguments();

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

       // Missing arguments fall back to -1 for the id and the type, and to null for the name.
       final long trackId = arguments.getLong(KEY_DIALOG_ARGS_TRACK_ID, -1);
        final String trackName = arguments.getString(KEY_DIALOG_ARGS_TRACK_NAME);
        final int trackType = arguments.getInt(KEY_DIALOG_ARGS_TRACK_TYPE, -1);

        // A null point was written as the JSON text null, so it decodes back to null.
        final GeoPoint coords = gson.fromJson(arguments.getString(KEY_DIALOG_ARGS_COORDS), GeoPoint.class) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.navigation_dialog, null);
        builder.setView(view) ;

        final RadioButton startBtn = view.findViewById(R.id.track_start);
        final RadioButton stopBtn = view.findViewById(R.id.track_stop);
        final RadioButton currentBtn = view.findViewById(R.id.track_current);

        TextView trackNameTV = view.findViewById(R.id.track_name) ;
        trackNameTV.setText(trackName);

        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Start gives 1, current gives 2, and stop or no selection gives 0. Start is
                // tested first, so it would win if both were checked.
                int navMode = startBtn.isChecked() ? 1 : ( currentBtn.isChecked() ? 2 : 0 );

                listener.onTrackFollow(trackId, trackType, navMode, coords);

                // Dismisses the fragment rather than the dialog handle, and only after the
                // listener has been called.
                dismiss();
            }
        }) ;

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss() ;
            }
        }) ;

        return builder.create() ;
    }

    static public NavigationDialog newInstance(long trackId, String name, int trackType, GeoPoint point)
    {

        NavigationDialog dialog  = new NavigationDialog() ;
        Bundle b = new Bundle();
        b.putLong(KEY_DIALOG_ARGS_TRACK_ID, trackId);
        b.putString(KEY_DIALOG_ARGS_TRACK_NAME, name);
        b.putInt(KEY_DIALOG_ARGS_TRACK_TYPE, trackType);
        // Converted to JSON here so the point can be stored in the Bundle as a string.
        b.putString(KEY_DIALOG_ARGS_COORDS, gson.toJson(point));

        dialog.setArguments(b);

        return dialog ;
    }
}
