/*
 * Bottom sheet of actions for one group. Every LinearLayout directly under the menu layout, except
 * the title row, becomes a clickable action, and a tap reports that row's view id together with
 * the group id to the listener. The listener comes from the target fragment or else the hosting
 * context, and it is cleared on detach.
 */
package com.misanix.hellaspath.live;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;

public class GroupMemberContextMenu extends BottomSheetDialogFragment {

    Listener listener;

    /**
     * The id and flag go into the argument Bundle so they survive the system recreating the
     * fragment.
     */
    public static GroupMemberContextMenu newInstance(long id, boolean memberOf) {

        GroupMemberContextMenu fragment = new GroupMemberContextMenu();
        Bundle args = new Bundle();
        args.putLong("id", id) ;
        args.putBoolean("memberOf", memberOf) ;
        fragment.setArguments(args);
        return fragment;
    }

    public GroupMemberContextMenu() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_member_context_menu, container, false) ;

        return view ;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Bundle args = getArguments() ;
        final long groupId = args.getLong("id") ;
        boolean memberOf = args.getBoolean("memberOf") ;

        LinearLayout v = view.findViewById(R.id.context_menu);

        // Only direct children are scanned, so a new action has to be a LinearLayout placed
        // directly under context_menu with its own id. Rows of any other view type get no handler.
        final int childCount = v.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // child and groupId are final and captured, so each handler reports its own row's id.
            final View child = v.getChildAt(i);
            if ((child instanceof LinearLayout) && (child.getId() != R.id.title_layout)) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The null check covers a tap that arrives after onDetach has cleared the
                        // listener.
                        if (listener != null)
                            listener.onGroupAction(groupId, child.getId());
                    }
                });
            }
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        Fragment targetFragment = getTargetFragment();

        // A target fragment takes priority, and whichever host is chosen must implement Listener
        // or the cast throws.
        if (targetFragment != null)
            listener = (Listener) targetFragment;
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        // Cleared so the sheet does not keep a reference to its host after detaching.
        listener = null ;
        super.onDetach();
    }

    public interface Listener {
        void onGroupAction(long id, int action) ;
    }
}
