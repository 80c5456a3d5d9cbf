/*
 * Bottom sheet of actions for one contact. newInstance stores the contact id in the fragment
 * arguments. onViewCreated wires every LinearLayout child of the menu except the title row, so
 * that a tap dismisses the sheet and reports the id together with the tapped view's id as the
 * action. The listener is the target fragment when one is set, otherwise the host context, and it
 * is cleared on detach.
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

public class ContactsContextMenu extends BottomSheetDialogFragment {


    /**
     * The id goes into the arguments Bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static ContactsContextMenu newInstance(long contactId) {

        ContactsContextMenu menu = new ContactsContextMenu();

        Bundle args = new Bundle();
        args.putLong("id", contactId);
        menu.setArguments(args);

        return menu ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts_context_menu, container, false);
    }

    public interface Listener {

        void onContactsAction(long contactId, int action) ;

    }

    /**
     * Set in onAttach and reset to null in onDetach; the click handler checks for null before
     * calling it.
     */
    Listener listener ;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        long id = getArguments().getLong("id");


        LinearLayout l = view.findViewById(R.id.context_menu);

        int N = l.getChildCount() ;
        for(int i=0 ; i<N ; i++) {
            View v = l.getChildAt(i) ;
            // Only LinearLayout children other than the title row become actions. The action value
            // passed on is the view's id, so listeners must compare it against ids from this
            // layout.
            if ( v instanceof LinearLayout && v.getId() != R.id.title_layout) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sheet is dismissed before the listener runs, so the action is
                        // reported after the menu starts closing.
                        dismiss();
                        if (listener != null)
                            listener.onContactsAction(id, v.getId());

                    }
                });
            }
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Whichever host is chosen must implement Listener; otherwise the cast throws
        // ClassCastException at attach.
        Fragment f = getTargetFragment() ;
        if ( f != null) this.listener = (Listener) f ;
        else this.listener = (Listener) context ;
    }

    @Override
    public void onDetach() {
        this.listener = null ;
        super.onDetach();
    }
}
