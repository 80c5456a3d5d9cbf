/*
 * Shows a bottom sheet that lists groups loaded through GroupListViewModel, and reports the tapped
 * group's id and name to a Listener before closing. onAttach picks the listener, onCreateView
 * inflates the binding, and onViewCreated sets up the RecyclerView, subscribes to the model's
 * LiveData and starts the first load. reload shows the progress bar. The observer hides the bar
 * again and then either shows the empty-state message or hands the list to GroupsAdapter. A row's
 * click handler calls the listener first and then dismisses the sheet.
 */
package com.misanix.hellaspath.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.FragmentSelectGroupBinding;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectGroupDialog extends AutoExpandBottomSheetDialogFragment {

    /**
     * Set in onAttach and called from each row's click handler, so it is always resolved before
     * any row can be tapped.
     */
    Listener listener;
    private static final String KEY_ARGS_ID = "id";
    AuthenticationManager authenticationManager;

    private static final String TAG = "SelectGroupDialog";

    FragmentSelectGroupBinding binding;
    private GroupsAdapter groupsAdapter;
    private RecyclerView groupList;
    private GroupListViewModel model;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        authenticationManager = AuthenticationManager.getInstance(Application.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in a field because reload and the LiveData observer reach the views through it.
        // attachToRoot is false because the fragment machinery adds the root view itself.
        binding = FragmentSelectGroupBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }


    /**
     * Shows the progress bar before asking the model to load; the observer set up in onViewCreated
     * hides it when data arrives. It uses both binding and model, so it is only valid after
     * onViewCreated has run.
     */
    private void reload() {
        binding.progressBar.setVisibility(View.VISIBLE);
        model.load();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        groupList = binding.groupList;
        // Tells RecyclerView that adapter changes never resize the list view itself, so it can
        // skip a full relayout on updates.
        groupList.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        groupList.setLayoutManager(manager);
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration(4);
        groupList.addItemDecoration(decoration);
        groupsAdapter = new GroupsAdapter();
        groupList.setAdapter(groupsAdapter);

        // Scoping to this fragment gives the same model back after a configuration change, so a
        // recreated view can reuse data that was already loaded.
        model = new ViewModelProvider(this).get(GroupListViewModel.class);
        // Observing with the view lifecycle owner removes this observer when the view is
        // destroyed. Each recreated view then registers exactly one new observer instead of
        // stacking them.
        model.getData().observe(getViewLifecycleOwner(), new Observer<List<AuthenticationManager.Group>>() {
            @Override
            public void onChanged(@Nullable List<AuthenticationManager.Group> groups) {
                // Hidden on every delivery, whether or not there are groups.
                binding.progressBar.setVisibility(View.GONE);

                // An empty list swaps the list for noGroupsMsg and returns early, leaving the
                // adapter's previous contents in place.
                if (groups.isEmpty()) {
                    binding.noGroupsMsg.setVisibility(View.VISIBLE);
                    binding.groupList.setVisibility(View.GONE);
                    return;
                }

                binding.noGroupsMsg.setVisibility(View.GONE);
                binding.groupList.setVisibility(View.VISIBLE);

                groupsAdapter.populate(groups);
            }


        });

        // Runs after the observer is registered, so the first result is delivered to it.
        reload();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A target fragment set by the caller takes precedence; otherwise the host context must be
        // the listener. Whichever is chosen must implement Listener, or the cast throws
        // ClassCastException during attach.
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null)
            listener = (Listener) targetFragment;
        else
            listener = (Listener) context;
    }

    public interface Listener {
        /**
         * Receives the id and display name of the tapped group.
         */
        void onGroupSelected(long id, String name);
    }

    /**
     * Declared as an inner class so rows can use the dialog's getResources, listener and dismiss.
     */
    public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.ViewHolder> {


        /**
         * Holds the groups in display order. groupMap indexes the same objects by id, and populate
         * rebuilds both together; for duplicate ids the list keeps every entry while the map keeps
         * the last one.
         */
        ArrayList<AuthenticationManager.Group> groups = new ArrayList<>();
        Map<Long, AuthenticationManager.Group> groupMap = new HashMap<>();

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView title;
            public final AppCompatImageView icon;


            public ViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.title);
                icon = view.findViewById(R.id.icon);
            }

        }

        @NonNull
        @Override
        public GroupsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_group_select, parent, false);

            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            AuthenticationManager.Group group = groups.get(position);

            holder.title.setText(group.name);

            // Groups with memberOf set are tinted light_grey and the rest color_on_surface. Both
            // branches set a tint, so a recycled row never keeps the previous group's color.
            if (group.memberOf) {
                DrawableCompat.setTint(holder.icon.getDrawable(), ResourcesCompat.getColor(getResources(), R.color.light_grey, null));
            }
            else {
                DrawableCompat.setTint(holder.icon.getDrawable(), ResourcesCompat.getColor(getResources(), R.color.color_on_surface, null));
            }

            // A new listener is attached on every bind and captures this position's group, so a
            // recycled holder reports the group it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is notified before the sheet closes.
                    listener.onGroupSelected(group.id, group.name);
                    dismiss();
                }
            }) ;
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * Copies the given groups into its own list and map. notifyDataSetChanged then redraws
         * every row, since no per-item diff is computed.
         */
        public void populate(List<AuthenticationManager.Group> data) {
            groups.clear();
            groupMap.clear();
            for( AuthenticationManager.Group group: data ) {
                groups.add(group);
                groupMap.put(group.id, group);
            }

            notifyDataSetChanged();
        }


    }

}
