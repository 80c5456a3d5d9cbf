/*
 * Asks the user to confirm deleting an installed map theme, and passes the theme to a listener
 * when they agree. The theme travels as a JSON string in the fragment arguments and is rebuilt
 * from there each time the dialog is created, including after the fragment is recreated. The
 * listener is resolved in onAttach: from the target fragment when one is set, and otherwise from
 * the hosting context.
 */
package com.misanix.hellaspath.map.controls;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.InstalledMapTheme;

public class DeleteThemeDialog extends DialogFragment {

    /**
     * Argument key under which newInstance stores the theme's JSON.
     */
    static final String DIALOG_ARG_THEME = "theme";

    private Listener listener;

    public interface Listener {
        void onDeleteTheme(InstalledMapTheme theme) ;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * newInstance is how the theme is supplied.
     */
    public DeleteThemeDialog() {}

    public static DeleteThemeDialog newInstance(InstalledMapTheme theme) {
        DeleteThemeDialog frag = new DeleteThemeDialog();
        Bundle args = new Bundle();
        args.putString(DIALOG_ARG_THEME, theme.toJSONString());
        frag.setArguments(args);
        return frag;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        // getArguments is non-null only when the dialog was created through newInstance.
        InstalledMapTheme theme = InstalledMapTheme.fromJSONString(getArguments().getString(DIALOG_ARG_THEME));

        builder.setMessage(R.string.delete_theme_question);
        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Choosing yes also closes the dialog, since alert dialog buttons dismiss it after
                // their click handler runs.
                listener.onDeleteTheme(theme);
            }
        });

        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment targetFragment = getTargetFragment();
        if(targetFragment != null) {
            // The cast throws ClassCastException if the target fragment, or the host when there is
            // no target, does not implement Listener.
            listener = (Listener)targetFragment;
        } else {
            listener = (Listener) context;
        }
    }
}
