/*
 * Asks the user for a point through a CoordinatesEditView and passes it to the target fragment's
 * Listener. The OK handler is attached in onShow, once the dialog's buttons exist, so it can keep
 * the dialog open while the view returns null. Cancel only dismisses. onCreate resolves the
 * listener before the dialog is built.
 */
package com.misanix.hellaspath.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;

import org.osmdroid.util.GeoPoint;

public class CoordinatesEditDialog extends DialogFragment {

    public interface Listener
    {
        public void onCoordinatesChanged(GeoPoint p);
    }

    static final String DIALOG_ARG_ID = "id";

    private Listener listener ;

    static final String TAG = "CoordinatesEditDialog" ;

    CoordinatesEditView editView ;

    /**
     * The arguments bundle is empty and nothing reads from it.
     */
    public static CoordinatesEditDialog newInstance() {

        CoordinatesEditDialog dialog = new CoordinatesEditDialog();

        Bundle args = new Bundle();
        dialog.setArguments(args);

        return dialog;

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


        MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogThemeMaterial) ;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.coordinates_edit_dialog, null);

        editView = view.findViewById(R.id.coord_edit_view);

        // Passing null here only gives the button its label; the real handler is attached in
        // onShow below.
        b.setPositiveButton(R.string.okbutton, null) ;

        b.setNegativeButton(R.string.cancel, ((dialogInterface, i) -> dialogInterface.dismiss()));

        b.setTitle(R.string.coordinates) ;
        b.setView(view);

        AlertDialog d = b.create();

        // Replace the positive button handler so the dialog stays open on invalid input
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the button only once the dialog has been shown, which is why
                // this lookup runs inside onShow.
                Button button = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        GeoPoint geo = editView.getCoords();
                        // A null from getCoords counts as invalid input: the dialog stays open and
                        // the listener is not called.
                        if ( geo != null) {
                            listener.onCoordinatesChanged(geo);
                            dialog.dismiss();
                        }
                    }
                });
            }
        });

        return d ;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Only the target fragment is consulted, not the activity; a target that is not a
            // Listener fails here with the exception below.
            listener = (Listener) getTargetFragment();
        }
        catch ( ClassCastException e ) {
            throw new ClassCastException("Calling Fragment must implement OnCancelMapDownloadListener");
        }
    }

}
