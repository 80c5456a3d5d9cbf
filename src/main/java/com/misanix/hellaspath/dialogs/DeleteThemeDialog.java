/*
 * Asks the user to confirm deleting one installed map theme and hands that theme to a listener on
 * Yes. The theme travels in the fragment arguments as a JSON string. It is rebuilt with
 * InstalledMapTheme.fromJSONString when the dialog is built, so the listener receives whatever
 * that string restores. The listener comes from the target fragment if one is set, otherwise from
 * the host activity.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.InstalledMapTheme;

public class DeleteThemeDialog extends DialogFragment {
    static final String DIALOG_ARG_THEME = "theme";

    /**
     * The target fragment or host activity must implement this interface
     */
    public interface Listener {
        void onDeleteTheme(InstalledMapTheme theme);
    }

    private DeleteThemeDialog.Listener listener;

    public static DeleteThemeDialog newInstance(InstalledMapTheme theme) {
        DeleteThemeDialog f = new DeleteThemeDialog();
        Bundle b = new Bundle();
        // Storing the theme as a string lets it live in the arguments Bundle and survive fragment
        // recreation. toJSONString and fromJSONString must round-trip every field the listener
        // relies on.
        b.putString(DeleteThemeDialog.DIALOG_ARG_THEME, theme.toJSONString());
        f.setArguments(b);
        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle args = getArguments();
        final InstalledMapTheme theme =
                InstalledMapTheme.fromJSONString(args.getString(DIALOG_ARG_THEME));

        builder.setMessage(R.string.delete_theme_question);

        // Unlike the No button, this handler does not call dismiss itself. AlertDialog closes on
        // its own after a builder-set button listener returns.
        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            public void onClick(@NonNull final DialogInterface dialog, final int whichButton) {
                listener.onDeleteTheme(theme);
            }
        });
        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            public void onClick(@NonNull final DialogInterface dialog, final int whichButton) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // A target fragment is checked first, then the activity. A host that does not implement
        // Listener makes the cast throw as soon as the dialog attaches.
        final Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            listener = (DeleteThemeDialog.Listener) targetFragment;
        } else {
            listener = (DeleteThemeDialog.Listener) activity;
        }
    }

}
