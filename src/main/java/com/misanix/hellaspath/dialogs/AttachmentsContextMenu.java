/*
 * Shows a bottom sheet menu for one attachment, headed by the given title, and reports which row
 * the user tapped. newInstance stores the attachment id and title in the arguments bundle, and
 * onViewCreated reads them back and wires a click handler onto each action row. onAttach takes the
 * listener from the target fragment when one is set, otherwise from the hosting context, and
 * onDetach clears it again.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;

public class AttachmentsContextMenu extends BottomSheetDialogFragment {

    /**
     * Set in onAttach and cleared in onDetach; the click handler checks for null, so a tap after
     * detach only closes the sheet.
     */
    AttachmentsContextMenu.Listener listener;

    public static AttachmentsContextMenu newInstance(long id, String title) {
        AttachmentsContextMenu fragment = new AttachmentsContextMenu();

        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public AttachmentsContextMenu() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attachment_context_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // get the views and attach the listener
        final Bundle bundle = getArguments();

        String title = bundle.getString("title");
        final long id = bundle.getLong("id");

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);

        LinearLayout layout = view.findViewById(R.id.context_menu);

        // Each direct LinearLayout child of the menu, except the title row, becomes an action, and
        // the action code passed on is that child's view id, so the receiver tells actions apart
        // by layout id.
        for(int i=0; i<layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);

            if(v instanceof LinearLayout && v.getId() != R.id.title_layout) {
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The id reported is the one from the arguments bundle, captured as final
                        // so the anonymous handler can use it.
                        dismiss();
                        if(listener != null)
                            listener.onAttachmentAction(id, v.getId());
                    };
                });
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment fragment = getTargetFragment();

        // The cast throws ClassCastException if the chosen fragment or context does not implement
        // Listener.
        if(fragment != null)
            listener = (AttachmentsContextMenu.Listener)fragment;
        else
            listener = (AttachmentsContextMenu.Listener)context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    public interface Listener {
        void onAttachmentAction(long id, int action);
    }

}
