/*
 * Shows a bottom sheet whose LinearLayout rows notify a listener when tapped and then close the
 * sheet. The listener is the target fragment when one is set, otherwise the hosting context; it is
 * taken in onAttach and cleared in onDetach. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package com.misanix.hellaspath.routing;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.databinding.FragmentRoutingContextMenuBinding;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

/**
 * Bottom sheet with the route editor's actions (reverse, return to start, return along, clear,
 * profile settings). Each row's view id is the action passed to the listener.
 */
public class RoutingContextMenu extends AutoExpandBottomSheetDialogFragment {

    public interface Listener {
        void onRoutingAction(int action);
    }

    /**
     * Null outside the attach–detach span, so a click after detach reaches nobody.
     */
    Listener listener;

    FragmentRoutingContextMenuBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentRoutingContextMenuBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout menu = binding.contextMenu;
        int n = menu.getChildCount();

        // Every LinearLayout row of the menu is an action.
        for (int i = 0 ; i<n ; i++) {
            View v = menu.getChildAt(i);

            // Other children, such as dividers, get no click handler.
            if ( v instanceof LinearLayout )
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sheet closes before the listener runs, even when no listener is set.
                        dismiss();

                        if (listener != null)
                            listener.onRoutingAction(v.getId());
                    }
                });
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // If the chosen fragment or context does not implement Listener, the cast throws
        // ClassCastException and attaching fails.
        Fragment parent = getTargetFragment();
        if (parent != null)
            listener = (Listener) parent;
        else
            listener = (Listener) context;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cleared so the fragment does not keep the destroyed view hierarchy; a recreated view
        // inflates a new binding.
        binding = null;
        super.onDestroyView();
    }
}
