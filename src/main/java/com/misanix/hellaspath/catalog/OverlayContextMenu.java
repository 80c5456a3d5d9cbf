/*
 * Shows a bottom sheet of actions for one overlay and reports the tapped action through the parent
 * fragment manager under RESULT. Each direct LinearLayout child of the context_menu container
 * except the title row acts as a menu entry. Tapping one dismisses the sheet and sends the overlay
 * id together with the entry's view id, which the receiver compares against layout ids.
 */
package com.misanix.hellaspath.catalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class OverlayContextMenu extends AutoExpandBottomSheetDialogFragment {

    public static final String OVERLAY_ID = "id";
    public static final String ACTION_ID = "action";
    /**
     * Derived from the class name, so it stays distinct from the other result keys used in this
     * package.
     */
    public static final String RESULT = OverlayContextMenu.class.getName() + ".result" ;

    public static OverlayContextMenu newInstance(long id) {
        OverlayContextMenu dialog = new OverlayContextMenu();
        Bundle args = new Bundle();
        args.putLong(OVERLAY_ID, id);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overlay_context_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The id comes from the arguments set by newInstance; getLong yields 0 if it is missing.
        long id = getArguments().getLong(OVERLAY_ID);

        LinearLayout container = view.findViewById(R.id.context_menu);

        int cnt = container.getChildCount();

        // Only direct children of the container are scanned; rows nested deeper get no click
        // handler.
        for(int i = 0 ; i<cnt; i++) {
            View v = container.getChildAt(i);
            if (v instanceof LinearLayout && v.getId() != R.id.title_layout) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dismiss();

                        Bundle result = new Bundle();
                        result.putLong(OVERLAY_ID, id);
                        // The action is identified by the row's own view id, so renaming a row id
                        // in the layout changes what the receiver sees.
                        result.putInt(ACTION_ID, v.getId());

                        getParentFragmentManager().setFragmentResult(RESULT, result);
                    }
                });
            }
        }
    }
}
