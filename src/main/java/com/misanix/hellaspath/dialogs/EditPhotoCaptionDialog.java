/*
 * Lets the user edit a photo caption. The photo id and current caption travel in the fragment
 * arguments, and the caption prefills a Material text field. OK sends the id and the field's
 * current text to the listener. The listener is the target fragment when one is set, otherwise the
 * host activity, and it is resolved in onAttach.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.R;

public class EditPhotoCaptionDialog extends DialogFragment {

    static final String ARG_ID = "id";
    static final String ARG_CAPTION = "caption";
    /**
     * Starts null and is set in onAttach, which runs before onCreateDialog builds the buttons that
     * call it.
     */
    Listener listener = null;
    static Gson gson = new GsonBuilder().create();

    /**
     * The target fragment or host activity must implement this interface
     */
    public interface Listener {
        void onUpdateCaption(long id, String caption);
    }

    public static EditPhotoCaptionDialog newInstance(long id, String caption) {
        EditPhotoCaptionDialog f = new EditPhotoCaptionDialog();
        Bundle b = new Bundle();
        b.putLong(ARG_ID, id);
        // A null caption is accepted here. setText(null) then leaves the field empty.
        b.putString(ARG_CAPTION, caption);
        f.setArguments(b);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Uses the Material alert dialog overlay style for the dialog's theme.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(),  R.style.ThemeOverlay_MaterialComponents_MaterialAlertDialog) ;

        Bundle args = getArguments();
        long id = args.getLong(ARG_ID);
        String caption = args.getString(ARG_CAPTION);

        View w = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_edit_caption, null);
        TextInputEditText captionTV = w.findViewById(R.id.caption);
        TextInputLayout captionLayout = w.findViewById(R.id.caption_layout);

        captionTV.setText(caption);

        builder.setView(w);
        // The caption is passed exactly as typed, including an empty string, with no validation.
        // AlertDialog closes itself after this handler returns.
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                listener.onUpdateCaption(id, captionTV.getText().toString());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Dismisses through the fragment rather than the dialog interface, so the fragment
                // itself is removed along with its dialog.
                dismiss();
            }
        });
        builder.setTitle(R.string.edit_caption);
        return builder.create();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // A target fragment takes priority over the host activity. A host that does not implement
        // Listener makes the cast throw at attach time.
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            listener = (Listener) targetFragment;
        } else {
            listener = (Listener) activity;
        }
    }
}
