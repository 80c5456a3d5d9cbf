/*
 * A bottom-sheet dialog that lists the user's private contacts and reports the tapped one's id.
 * onCreate loads two parallel color arrays. onViewCreated sets up the RecyclerView, observes a
 * ContactsViewModel and calls reload, which shows the progress bar and asks the model to load.
 * Each emitted list either shows the empty message or fills the adapter. Rows get a letter avatar
 * whose colors are picked by hashing the name. A tap calls the Listener resolved in onAttach and
 * then dismisses the dialog.
 */
package com.misanix.hellaspath.live;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.FragmentSelectContactBinding;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;
import com.misanix.hellaspath.ui.LetterDrawable;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// ask the user to select a private contact

public class SelectContactDialog extends AutoExpandBottomSheetDialogFragment {

    private static final String KEY_ARGS_ID = "id";

    private static final String TAG = "SelectContactDialog" ;

    private RecyclerView contactsList ;
    private ContactsAdapter contactsAdapter ;
    private ContactsViewModel model ;

    AuthenticationManager authenticationManager;
    FragmentSelectContactBinding binding ;
    /**
     * Assigned in onAttach from the target fragment or the host context; rows call it when tapped.
     */
    Listener listener ;

    public interface Listener {
        void onContactSelected(long id) ;
    }

    // user icon colors
    private int markerColors[], labelColors[] ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        authenticationManager = AuthenticationManager.getInstance(Application.getContext());

        // load colors for user icons

        Resources res = Application.getContext().getResources();
        // getColor falls back to 0 for entries that are not colors, and the TypedArray must be
        // recycled after reading.
        TypedArray colorArray = res.obtainTypedArray(R.array.user_icon_colors);
        markerColors = new int[colorArray.length()] ;

        for ( int i=0 ; i<colorArray.length() ; i++ )
            markerColors[i] = colorArray.getColor(i, 0) ;

        colorArray.recycle();

        // Text colors are read with the same index as marker colors, so this array must be at
        // least as long as user_icon_colors.
        colorArray = res.obtainTypedArray(R.array.user_icon_text_colors);
        labelColors = new int[colorArray.length()] ;

        for ( int i=0 ; i<colorArray.length() ; i++ )
            labelColors[i] = colorArray.getColor(i, 0) ;

        colorArray.recycle();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The binding is created with attachToParent false, because the fragment framework adds
        // the root view itself.
        binding = FragmentSelectContactBinding.inflate(inflater, container, false) ;
        return binding.getRoot() ;
    }

    private void reload() {

        // The progress bar stays visible until the model's observer receives a list.
        binding.progressBar.setVisibility(View.VISIBLE);

        model.load();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contactsList = binding.contactList ;
        contactsList.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        contactsList.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration decoration = new VerticalSpaceItemDecoration(4);
        contactsList.addItemDecoration(decoration);

        contactsAdapter = new ContactsAdapter() ;

        contactsList.setAdapter(contactsAdapter);

        // The ViewModel is scoped to this dialog, so its data survives configuration changes.
        // Observing with the view lifecycle owner drops the observer when the view is destroyed.
        model = new ViewModelProvider(this).get(ContactsViewModel.class);

        model.getData().observe(getViewLifecycleOwner(), new Observer<List<AuthenticationManager.Contact>>() {
            @Override
            public void onChanged(List<AuthenticationManager.Contact> contacts) {
                binding.progressBar.setVisibility(View.GONE);

                // On an empty list, the message replaces the list, and the adapter keeps whatever
                // rows it had before.
                if ( contacts.isEmpty() ) {
                    binding.progressBar.setVisibility(View.GONE);
                    binding.noContactsMsg.setVisibility(View.VISIBLE);
                    binding.contactList.setVisibility(View.GONE);
                } else {
                    binding.noContactsMsg.setVisibility(View.GONE);
                    binding.contactList.setVisibility(View.VISIBLE);
                    contactsAdapter.populate(contacts);
                }

            }
        });

        // A load is requested on every view creation, even if the model already holds data.
        reload();

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A target fragment takes precedence over the host. If the chosen object does not
        // implement Listener, the cast throws ClassCastException.
        Fragment frag = getTargetFragment();
        if ( frag != null )
            listener = (Listener) frag ;
        else
            listener = (Listener) context ;
    }

    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

        ArrayList<AuthenticationManager.Contact> contacts = new ArrayList<>();
        /**
         * Indexes the same contacts by id. With duplicate ids, the list keeps every entry but the
         * map keeps only the last.
         */
        Map<Long, AuthenticationManager.Contact> contactMap = new HashMap<>();


        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView title ;
            public final AppCompatImageView avatar;

            public ViewHolder(View view) {
                super(view);

                title = (TextView)view.findViewById(R.id.title);
                avatar = (AppCompatImageView)view.findViewById(R.id.avatar);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_contact_select, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            final AuthenticationManager.Contact contact = contacts.get(position);

            holder.title.setText(contact.name);

            // clear the sign bit so that the index is never negative
            int index = (contact.name.hashCode() & 0x7fffffff) % markerColors.length;
            int fillColor = markerColors[index];
            int textColor = labelColors[index];

            LetterDrawable ld = new LetterDrawable() ;

            ld.setLetter(contact.name);
            ld.setFillColor(fillColor);
            ld.setTextColor(textColor);
            ld.setCircle(true);
            // Scales the drawable to 0.8 so the letter avatar sits inside the avatar view.
            ld.setScale(0.8f);

            holder.avatar.setImageDrawable(ld);

            holder.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The listener is notified before dismissal, so it receives the id while the
                    // dialog is still attached.
                    listener.onContactSelected(contact.id);
                    dismiss();
                }
            });

        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }


        public void populate(List<AuthenticationManager.Contact> contacts) {
            // Contacts are copied into the adapter's own list rather than keeping the caller's
            // reference, and notifyDataSetChanged rebinds every row.
            this.contacts.clear();
            contactMap.clear();

            for ( AuthenticationManager.Contact c : contacts ) {
                this.contacts.add(c);
                contactMap.put(c.id, c) ;
            }

            notifyDataSetChanged();
        }
    }
}
