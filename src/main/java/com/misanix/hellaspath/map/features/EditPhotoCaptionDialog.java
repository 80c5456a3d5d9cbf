/*
 * Edits the caption of a photo identified by id. newInstance stores the id and current caption as
 * arguments, and onCreateDialog prefills a text field from them. OK passes the id and the field's
 * text to the Listener resolved in onAttach: the target fragment when set, otherwise the activity.
 */
package com.misanix.hellaspath.map.features;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.R;

public class EditPhotoCaptionDialog extends DialogFragment {
    public interface Listener {
        void onUpdateCaption(long id, String caption);
    }

    static final String ARG_CAPTION = "caption";
    static final String ARG_ID = "id";

    public static EditPhotoCaptionDialog newInstance(long id, String caption) {
        EditPhotoCaptionDialog frag = new EditPhotoCaptionDialog();
        Bundle args = new Bundle();

        args.putLong(ARG_ID, id);
        // The caption may be null; the text field then starts empty.
        args.putString(ARG_CAPTION, caption);

        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(),
                R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog);
        Bundle args = getArguments();

        long id = args.getLong(ARG_ID);
        String caption = args.getString(ARG_CAPTION) ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.dialog_edit_caption, null);

        TextInputEditText captionEditText = (TextInputEditText) view.findViewById(R.id.caption) ;
        TextInputLayout layout = (TextInputLayout) view.findViewById(R.id.caption_layout) ;

        captionEditText.setText(caption);

        builder.setView(view);

        // Uses the builder's standard handler, so the dialog closes right after the callback; the
        // caption is not validated, and an empty field arrives as an empty string.
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onUpdateCaption(id, captionEditText.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss() ;
            }
        });

        builder.setTitle(R.string.edit_caption) ;

        return builder.create();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A set target fragment wins over the activity; a host that does not implement Listener
        // fails here with a ClassCastException.
        Fragment parentFragment = getTargetFragment();
        if ( parentFragment != null )
            listener = (Listener) parentFragment;
        else
            listener = (Listener) context ;
    }

    static Gson gson = new GsonBuilder().create();

    /**
     * Stays null until onAttach; the OK handler relies on it being set.
     */
    Listener listener = null ;
}
