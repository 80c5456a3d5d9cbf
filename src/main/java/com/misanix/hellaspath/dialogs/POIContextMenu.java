/*
 * Shows a bottom-sheet action menu for one user point of interest, whose id comes from the
 * fragment arguments. The title is the POI name from UserPOIDatabase. Every LinearLayout child of
 * context_menu, except the title row, is wired to dismiss the sheet and report the POI id with
 * that row's view id. The view id therefore serves as the action code, so a row added to the
 * layout reaches the Listener without any other change. The Listener comes from the target
 * fragment or the context and is cleared on detach.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.UserPOIDatabase;

public class POIContextMenu extends BottomSheetDialogFragment {

    UserPOIDatabase poiDatabase;
    Listener listener;

    public POIContextMenu() {
    }

    /**
     * Stores the POI id under "id". onViewCreated reads it from the arguments, so instances need
     * to be created here rather than with the bare constructor.
     */
    public static POIContextMenu newInstance(long poiId) {
        POIContextMenu dlg =  new POIContextMenu();
        Bundle args = new Bundle();
        args.putLong("id", poiId);
        dlg.setArguments(args);
        return dlg;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

       return inflater.inflate(R.layout.fragment_poi_context_menu, container, false);
    }


    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        // Relies on the arguments set by newInstance; without them getArguments() returns null.
        final long id = getArguments().getLong("id");
        poiDatabase = UserPOIDatabase.getInstance(getContext());

        String name = poiDatabase.getPOIName(id);

        TextView title = view.findViewById(R.id.title);
        title.setText(name);

        LinearLayout cmLayout = view.findViewById(R.id.context_menu);
        int childCount = cmLayout.getChildCount();
        // Only direct children of context_menu are scanned, so rows nested deeper get no handler.
        for (int i = 0; i < childCount; i++) {
            View v = cmLayout.getChildAt(i);

            // Skips non-LinearLayout children and the title row, so only action rows become
            // clickable.
            if ( !(v instanceof  LinearLayout) || v.getId() == R.id.title_layout ) continue;

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dismiss();
                    if ( listener != null ) {
                        // Reports the row's layout id as the action, for example the id of a
                        // delete row, which the listener compares against R.id constants.
                        listener.onPOIAction(id, v.getId());
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Fragment targetFragment = getTargetFragment();
        // There is no try/catch here, so a host that does not implement Listener fails with a
        // plain ClassCastException from onAttach.
        if (targetFragment != null)
            listener = (Listener) targetFragment;
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        // Cleared so the click handlers skip the callback once the fragment has been detached.
        listener = null;
        super.onDetach();
    }

    public interface Listener {
        void onPOIAction(long id, int action);
    }
}
