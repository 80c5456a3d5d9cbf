/*
 * Collects a name and a description for a new photo whose file path arrives in the arguments,
 * shows the image as a preview, and passes name, description and path to a listener. The Create
 * button's handler is installed in onShow so that an invalid name keeps the dialog open instead of
 * closing it. The listener comes from the target fragment when set, else from the hosting context,
 * and is cleared on detach.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.EditTextWithValidation;

import java.io.File;

public class PhotoCreateDialog extends DialogFragment {
    static final String DIALOG_ARG_IMAGE_PATH = "path";

    TrackLogDatabase db ;

    EditTextWithValidation photoDesc, photoName ;

    ImageView imageView ;

    private Listener listener;

    public static PhotoCreateDialog newInstance(String photoPath) {
        PhotoCreateDialog photoCreateDialog = new PhotoCreateDialog();
        Bundle args = new Bundle();
        args.putString(DIALOG_ARG_IMAGE_PATH, photoPath);
        photoCreateDialog.setArguments(args);
        return photoCreateDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Context context = getActivity();

        db = TrackLogDatabase.getInstance(context) ;

        String path = null ;
        Bundle args = getArguments();
        // Without arguments the path stays null: no preview is loaded and the listener receives a
        // null path.
        if ( args != null ) {
            path = args.getString(DIALOG_ARG_IMAGE_PATH) ;
        }


        final String imagePath = path ;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View v = LayoutInflater.from(context).inflate(R.layout.new_photo_dialog, null);

        imageView = v.findViewById(R.id.image) ;
        photoName = v.findViewById(R.id.photo_name) ;
        photoDesc = v.findViewById(R.id.photo_desc) ;


        // Attaches a non-empty check to the name field, with the message to show when the name is
        // empty.
        photoName.addValidator(new EditTextWithValidation.NonEmptyValidator(getString(R.string.msg_empty_name))) ;

        if ( imagePath != null ) {
            File f = new File(imagePath) ;

            // Glide loads the file off the main thread and draws it into the preview.
            Glide.with(this).load(f).into(imageView) ;
        }

        // The positive button gets no handler here because an AlertDialog button handler set
        // through the builder always dismisses the dialog; the real handler is added once it is
        // shown.
        builder.setView(v)
                .setTitle(R.string.add_photo)
                .setPositiveButton(R.string.create, null)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PhotoCreateDialog.this.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the button only after the dialog has been shown, which is why
                // this runs in onShow.
                Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the name fails validation nothing is sent and the dialog stays open;
                        // otherwise the listener is called before dismissing.
                        if ( photoName.checkValid()) {
                            listener.onCreatePhoto(photoName.getText().toString(), photoDesc.getText().toString(), imagePath);
                            dismiss() ;
                        }
                     }
                });
            }
        });


        return dialog ;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment fragment = getTargetFragment();

        // The cast throws ClassCastException if the chosen object does not implement Listener.
        if(fragment != null)
            listener = (Listener)fragment;
        else
            listener = (Listener)context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }


    public interface Listener {
        void onCreatePhoto(String name, String desc, String path);
    }

}
