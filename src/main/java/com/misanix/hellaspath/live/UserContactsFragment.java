/*
 * Lists the user's contacts from ContactsViewModel, each with a colored letter avatar, and lets
 * the user add a contact by code, delete a contact, or message one. Adding goes through
 * GetCodeDialog and comes back in onCodeSelected. Each row's actions button opens
 * ContactsContextMenu, whose choice returns through onContactsAction. A fragment result under
 * "send_message_request" carries the text to send. Each AuthenticationManager call runs on the
 * application executor, then posts back to the main thread to show a Snackbar or reload the list.
 * reload shows the progress bar, and the LiveData observer hides it again.
 */
package com.misanix.hellaspath.live;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.FragmentUserContactsBinding;
import com.misanix.hellaspath.ui.LetterDrawable;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class UserContactsFragment extends Fragment implements GetCodeDialog.Listener, ContactsContextMenu.Listener {

    private static final String KEY_ARGS_ID = "id";
    AuthenticationManager authenticationManager;
    SharedPreferences prefs ;

    private static final String TAG = "UserContactsFragment";
    private FragmentUserContactsBinding binding;
    private ContactsAdapter contactsAdapter;
    private RecyclerView contactsList;
    private ContactsViewModel model;
    /**
     * Parallel palettes: one computed index picks both the avatar fill and its text color. The
     * index is taken modulo markerColors.length, so labelColors needs at least that many entries.
     */
    private int[] markerColors ;
    private int[] labelColors ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        authenticationManager = AuthenticationManager.getInstance(Application.getContext());

        Resources res = Application.getContext().getResources();

        // Each TypedArray is copied into a plain int array and then recycled. An entry that is not
        // a color reads as 0.
        TypedArray ta = res.obtainTypedArray(R.array.user_icon_colors);
        markerColors = new int[ta.length()];
        for(int i = 0; i < ta.length(); i++)
            markerColors[i] = ta.getColor(i, 0);
        ta.recycle();

        TypedArray ta2 = res.obtainTypedArray(R.array.user_icon_text_colors);
        labelColors = new int[ta2.length()];
        for(int i = 0; i < ta2.length(); i++)
            labelColors[i] = ta2.getColor(i, 0);
        ta2.recycle();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentUserContactsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    private void reload() {
        binding.progressBar.setVisibility(View.VISIBLE);
        model.load();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // Setting this fragment as target lets GetCodeDialog deliver the entered code back through
        // onCodeSelected.
        binding.addContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GetCodeDialog dlg = new GetCodeDialog();
                dlg.setTargetFragment(UserContactsFragment.this, 0);
                dlg.show(getParentFragmentManager(), null);

            }
        });

        // Registered with the view lifecycle owner, so it is removed with the view and registered
        // again for the next one. The bundle carries "message" and "target_id"; a missing id reads
        // as 0.
        getParentFragmentManager().setFragmentResultListener("send_message_request", getViewLifecycleOwner(), (requestKey, bundle) -> {

            String msg = bundle.getString("message");
            sendMessage(bundle.getLong("target_id"), msg);
                });


        contactsList = binding.contactList;
        contactsList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        contactsList.setLayoutManager(manager);
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration(4);
        contactsList.addItemDecoration(decoration);
        contactsAdapter = new ContactsAdapter();
        contactsList.setAdapter(contactsAdapter);


        model = new ViewModelProvider(this).get(ContactsViewModel.class);
        model.getData().observe(getViewLifecycleOwner(), new Observer<List<AuthenticationManager.Contact>>() {
            @Override
            public void onChanged(@Nullable List<AuthenticationManager.Contact> contacts) {
                binding.progressBar.setVisibility(View.GONE);

                // A null list and an empty list both show noContactsMsg instead of the list.
                if (contacts == null || contacts.isEmpty()) {
                    binding.contactList.setVisibility(View.GONE);
                    binding.noContactsMsg.setVisibility(View.VISIBLE);
                    return;
                }

                binding.contactList.setVisibility( View.VISIBLE);
                binding.noContactsMsg.setVisibility(View.GONE);

                contactsAdapter.populate(contacts);
            }


        });

        reload();
    }

    /**
     * createContact runs on the executor thread. Its boolean result is posted back to the main
     * thread, because the Snackbar and reload touch views. Success re-fetches the list, so the new
     * contact appears.
     */
    void addContact(String code) {

        Executor ex = Application.getExecutor() ;

        ex.execute(new Runnable() {
            @Override
            public void run() {
                // Bound to the main looper, so the posted lambda runs on the UI thread, not the
                // executor's.
                Handler handler = new Handler(Looper.getMainLooper());

                boolean result = authenticationManager.createContact(code);

                handler.post(() -> {
                    if (!result)
                        Snackbar.make(binding.addContactBtn, R.string.add_contact_failed, Snackbar.LENGTH_LONG).show();
                    else
                        reload();
                });
            }
        });

    }

    /**
     * Same pattern as addContact: the delete runs off the main thread, and on success the list
     * reloads so the removed contact disappears.
     */
    void deleteContact(long id) {
        Executor ex = Application.getExecutor() ;

        ex.execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());

                boolean result = authenticationManager.deleteContact(id);

                handler.post(() -> {
                    if (!result)
                        Snackbar.make(binding.addContactBtn, R.string.delete_contact_failed, Snackbar.LENGTH_LONG).show();
                    else
                        reload();
                });
            }
        });
    }

    /**
     * Unlike add and delete, this does not reload the list; either outcome only shows a Snackbar.
     */
    void sendMessage(long targetId, String msg) {
        Executor ex = Application.getExecutor() ;

        ex.execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());

                boolean result = authenticationManager.sendMessage(targetId, msg);

                handler.post(() -> {
                    if (!result)
                        Snackbar.make(binding.addContactBtn, R.string.send_message_failed, Snackbar.LENGTH_LONG).show();
                    else
                        Snackbar.make(binding.addContactBtn, R.string.send_message_success, Snackbar.LENGTH_LONG).show();
                });
            }
        });
    }

    @Override
    public void onCodeSelected(String code) {
        addContact(code);
    }

    @Override
    public void onContactsAction(long contactId, int action) {
        // The action is a menu item id from the context menu; any id other than these two is
        // ignored.
        if (action == R.id.action_message) {
            querySendMessage(contactId);
        } else if (action == R.id.action_clear_contact) {
            queryDeleteContact(contactId);
        }
    }

    /**
     * Asks for confirmation first. Only Yes calls deleteContact; No just closes the dialog.
     */
    void queryDeleteContact(long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setMessage(R.string.query_delete_contact);
        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteContact(id);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }

    void querySendMessage(long contactId) {
        SendMessageDialog dlg = SendMessageDialog.newInstance(contactId);
        // Makes this fragment the dialog's target so the dialog can reach it.
        dlg.setTargetFragment(this, 0);
        dlg.show(getParentFragmentManager(), null);
    }

    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {


        ArrayList<AuthenticationManager.Contact> contacts = new ArrayList<>();
        Map<Long, AuthenticationManager.Contact> contactMap = new HashMap<>();

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView title;
            public final AppCompatImageView avatar;
            public final MaterialButton actionsBtn;


            public ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                avatar = view.findViewById(R.id.avatar);
                actionsBtn = view.findViewById(R.id.actions_btn);

                actionsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at click time rather than the one captured at bind
                        // time, so after populate the id still matches the row on screen.
                        final int pos = getBindingAdapterPosition();
                        // Only the contact id is passed; the menu's choice comes back through
                        // onContactsAction along with that id.
                        ContactsContextMenu dlg = ContactsContextMenu.newInstance(contacts.get(pos).id);
                        dlg.setTargetFragment(UserContactsFragment.this, 0);
                        dlg.show(getParentFragmentManager(), null);
                    }
                });
            }

        }

        @NonNull
        @Override
        public UserContactsFragment.ContactsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_contact, parent, false);

            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            AuthenticationManager.Contact contact = contacts.get(position);

            holder.title.setText(contact.name);
            holder.actionsBtn.setVisibility(View.VISIBLE);


            // Masking clears the sign bit, so the index is never negative, and a given name always
            // gets the same color. For example, hashCode -5 masks to 2147483643, and with 8 colors
            // 2147483643 % 8 = 3.
            int color_idx = (contact.name.hashCode() & 0x7FFFFFFF) % markerColors.length;
            int markerColor = markerColors[color_idx];
            int labelColor = labelColors[color_idx];

            // A new drawable is built on every bind, showing a letter from the contact's name in a
            // circle scaled to 0.8.
            LetterDrawable letterDrawable = new LetterDrawable();
            letterDrawable.setLetter(contact.name);
            letterDrawable.setFillColor(markerColor);
            letterDrawable.setTextColor(labelColor);
            letterDrawable.setCircle(true);
            letterDrawable.setScale(0.8f);

            holder.avatar.setImageDrawable(letterDrawable);
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Copies the contacts into the list and id map together; for duplicate ids the map keeps
         * the last entry. notifyDataSetChanged then rebinds every row.
         */
        public void populate(List<AuthenticationManager.Contact> data) {
            contacts.clear();
            contactMap.clear();
            for( AuthenticationManager.Contact ct: data ) {
                contacts.add(ct);
                contactMap.put(ct.id, ct);
            }

            notifyDataSetChanged();
        }


    }


}
