/*
 * Shows the user's groups in one RecyclerView list that mixes section headers, group rows and,
 * under expanded groups, their member rows. GroupListViewModel supplies the groups and
 * GroupMembersViewModel supplies the members of one group per load; their observers feed
 * GroupsAdapter, which keeps a flat item list plus an id-to-group map. Create, rename, delete and
 * add-member requests come back from dialogs through the listener methods. Each request runs the
 * matching AuthenticationManager call on the shared executor and posts the outcome to the main
 * thread, where success either reloads the groups or patches the adapter in place. groupContext
 * carries the group chosen for a new member across the contact picker and across recreation.
 */
package com.misanix.hellaspath.live;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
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
import com.misanix.hellaspath.databinding.FragmentUserGroupsBinding;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each dialog it opens gets this fragment as its target, so the dialog results come back through
 * the four listener methods implemented here.
 */
public class UserGroupsFragment extends Fragment implements GroupCreateDialog.Listener, GroupContextMenu.Listener, GroupEditDialog.Listener, SelectContactDialog.Listener {

    private static final String KEY_ARGS_ID = "id" ;
    private static final String KEY_GROUP_CONTEXT = "groupContext" ;
    private static final String TAG = "UserGroupsFragment";
    private FragmentUserGroupsBinding binding;

    private RecyclerView groupList ;
    private GroupsAdapter groupsAdapter;
    private GroupListViewModel model ;
    private GroupMembersViewModel members ;
    SharedPreferences prefs ;
    AuthenticationManager authenticationManager ;
    /**
     * Group id that the contact picker's result will be added to; -1 until queryAddMember sets it.
     * It is saved with the instance state because the picker reports only the user id.
     */
    long groupContext = -1;

    public UserGroupsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        authenticationManager = AuthenticationManager.getInstance(Application.getContext()) ;
        // Restores the pending group, so a contact picked after the fragment is recreated still
        // goes to the group chosen before.
        if ( savedInstanceState != null ) {
            groupContext = savedInstanceState.getLong(KEY_GROUP_CONTEXT, -1) ;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(KEY_GROUP_CONTEXT, groupContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmentUserGroupsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * The progress bar stays visible until the group observer set up in onViewCreated receives the
     * loaded list and hides it.
     */
    private void reload(){
        binding.progressBar.setVisibility(View.VISIBLE) ;
        // execute population query
        model.load();
    }

    private void loadMember(long id) {
        binding.progressBar.setVisibility(View.VISIBLE) ;
        // execute population query
        members.load(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The create dialog reports back through onGroupCreate because this fragment is set as its
        // target.
        binding.addGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupCreateDialog createGroupDlg = new GroupCreateDialog() ;
                createGroupDlg.setTargetFragment(UserGroupsFragment.this, 0);
                createGroupDlg.show(getParentFragmentManager(), null) ;
            }
        });

        groupList = binding.groupList ;
        // Tells RecyclerView that changes to the adapter's contents do not change the list's own
        // size.
        groupList.setHasFixedSize(true);

        registerForContextMenu(groupList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) ;
        groupList.setLayoutManager(layoutManager);
        VerticalSpaceItemDecoration vItemDecoration = new VerticalSpaceItemDecoration(4);
        groupList.addItemDecoration(vItemDecoration);
        groupsAdapter = new GroupsAdapter()  ;
        groupList.setAdapter(groupsAdapter);

        // Both view models are scoped to this fragment, while the observers are tied to the view
        // lifecycle and stop when the view is destroyed.
        model = new ViewModelProvider(this).get(GroupListViewModel.class);
        model.getData().observe(getViewLifecycleOwner(), new Observer<List<AuthenticationManager.Group>>() {
            @Override
            public void onChanged(List<AuthenticationManager.Group> data) {
                binding.progressBar.setVisibility(View.GONE);
                // A null or empty result hides the list and shows the no-groups message without
                // touching the adapter, so the adapter keeps its previous items while hidden.
                if (data == null || data.isEmpty()) {
                    binding.groupList.setVisibility(View.GONE);
                    binding.noGroupMsg.setVisibility(View.VISIBLE);
                } else {
                    binding.groupList.setVisibility(View.VISIBLE);
                    binding.noGroupMsg.setVisibility(View.GONE);
                    groupsAdapter.populate(data);
                }
            }
        });

        members = new ViewModelProvider(this).get(GroupMembersViewModel.class);
        members.getData().observe(getViewLifecycleOwner(), new Observer<List<AuthenticationManager.GroupMember>>() {
            @Override
            public void onChanged(List<AuthenticationManager.GroupMember> data) {
                // Only non-null lists are applied. Each delivered list is inserted under its group
                // without removing earlier rows, which is why callers clear a group's members
                // before loading it again.
                if ( data != null ) {
                    binding.progressBar.setVisibility(View.GONE);
                    groupsAdapter.populateMembers(data);
                }
            }
        });

        // Runs every time the view is created, so the groups are fetched again whenever the view
        // is rebuilt.
        reload();
    }

    /**
     * Runs the create call on the shared executor and posts the boolean result to the main looper,
     * because the views and the adapter may only be touched there. Success reloads the whole list,
     * and failure shows a snackbar anchored on the add button.
     */
    void addGroup(String title, String desc) {
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                boolean status = authenticationManager.addGroup(title, desc) ;
                handler.post(() -> {
                    if ( !status ) {
                        Snackbar.make(binding.addGroupBtn, R.string.group_add_failed, Snackbar.LENGTH_LONG).show();
                    } else {
                        reload();
                    }
                });
            }
        });
    }

    /**
     * Same pattern as addGroup with the delete call. A successful delete reloads the list, and
     * populate rebuilds every row, so all groups come back collapsed and all member rows
     * disappear.
     */
    void deleteGroup(long id) {
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                boolean status = authenticationManager.deleteGroup(id) ;
                handler.post(() -> {
                    if ( !status ) {
                        Snackbar.make(binding.groupList, R.string.delete_contact_failed, Snackbar.LENGTH_LONG).show();
                    } else {
                        reload();
                    }
                });
            }
        });
    }

    /**
     * Same pattern with the update call. Success reloads the list, which also collapses every
     * expanded group.
     */
    void renameGroup(long id, String title, String desc) {
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                boolean status = authenticationManager.updateGroup(id, title, desc) ;
                handler.post(() -> {
                    if ( !status ) {
                        Snackbar.make(binding.groupList, R.string.edit_group_failed, Snackbar.LENGTH_LONG).show();
                    } else {
                        reload();
                    }
                });
            }
        });
    }

    /**
     * Unlike the group operations, success removes only the matching member row from the adapter
     * instead of reloading, so other expanded groups stay as they are.
     */
    void deleteMember(long id) {
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                boolean status = authenticationManager.deleteMember(id) ;
                handler.post(() -> {
                    if ( !status ) {
                        Snackbar.make(binding.groupList, R.string.delete_member_failed, Snackbar.LENGTH_LONG).show();
                    } else {
                        groupsAdapter.deleteMember(id);
                    }
                });
            }
        });
    }


    /**
     * On success the new member is shown only if its group is expanded. The group's current member
     * rows are cleared first and then reloaded, because populateMembers inserts without checking
     * for rows already present. A collapsed group needs nothing, since its members are fetched
     * when it is next expanded.
     */
    void addGroupMember(long groupId, long userId) {
        Application.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler(Looper.getMainLooper());
                boolean status = authenticationManager.addGroupMember(groupId, userId) ;
                handler.post(() -> {
                    if ( !status ) {
                        Snackbar.make(binding.groupList, R.string.add_member_failed, Snackbar.LENGTH_LONG).show();
                    } else {
                        UserGroup g = groupsAdapter.getGroupById(groupId) ;
                        if ( g.expanded ) {
                            groupsAdapter.clearMembers(groupId);
                            members.load(groupId);
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onGroupCreate(String title, String desc) {
        addGroup(title, desc);
    }

    /**
     * Only the positive button starts the delete; the negative button just closes the dialog.
     */
    void queryDeleteGroup(long id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.query_delete_group);
        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteGroup(id);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same confirmation flow as queryDeleteGroup; only the positive button starts the member
     * delete.
     */
    void queryDeleteMember(long id)  {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.query_delete_member);
        builder.setPositiveButton(R.string.yes_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteMember(id);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the edit dialog with only the id, passing null title and description. The edited
     * values come back through onGroupEdit.
     */
    void queryRenameGroup(long id) {
        GroupEditDialog editDlg = GroupEditDialog.newInstance(id, null, null) ;
        editDlg.setTargetFragment(UserGroupsFragment.this, 0);
        editDlg.show(getParentFragmentManager(), null) ;
    }

    /**
     * Records the group before opening the picker, since onContactSelected receives only the
     * chosen user id.
     */
    private void queryAddMember(long id) {
        groupContext = id ;
        SelectContactDialog selectContactDlg = new SelectContactDialog() ;
        selectContactDlg.setTargetFragment(UserGroupsFragment.this, 0);
        selectContactDlg.show(getParentFragmentManager(), null) ;
    }

    /**
     * Sends the context menu choice to its confirmation or edit dialog; an action id not listed
     * here is ignored.
     */
    @Override
    public void onGroupAction(long id, int action) {
        switch (action) {
            case R.id.action_group_delete:
                queryDeleteGroup(id);
                break ;
            case R.id.action_group_rename:
                queryRenameGroup(id) ;
                break ;
            case R.id.action_add_member:
                queryAddMember(id);
                break ;
        }
    }

    @Override
    public void onGroupEdit(long id, String title, String desc) {
        renameGroup(id, title, desc);
    }

    /**
     * Pairs the picked user with the group that queryAddMember stored in groupContext.
     */
    @Override
    public void onContactSelected(long userId) {
        addGroupMember(groupContext, userId);
    }



    /**
     * Section title row; populate adds one or two of these.
     */
    class Header implements GroupItem {
        String title ;

        Header(String title) {
            this.title = title ;
        }
    }

    /**
     * Member row shown under an expanded group. memberId is what getMemberIndex and deleteMember
     * match on, and canDelete decides whether the row's actions button is shown.
     */
    class GroupMember implements GroupItem {
        String name ;
        long groupId, memberId ;
        boolean canDelete ;

        GroupMember(long id, long groupId, String name, boolean canDelete) {
            this.name = name ;
            this.memberId = id ;
            this.groupId = groupId ;
            this.canDelete = canDelete ;
        }
    }

    /**
     * Marker type for the adapter's flat list; getItemViewType tells the three kinds apart with
     * instanceof.
     */
    interface GroupItem {}

    /**
     * expanded is view state kept only here. populate creates fresh objects with it false, so
     * every reload collapses all groups.
     */
    class UserGroup implements GroupItem {
        String title, subTitle;
        long id ;
        boolean memberOf ;
        boolean expanded = false;
        UserGroup(long id, String title, String subTitle, boolean memberOf) {
            this.title = title ; this.subTitle = subTitle ;
            this.id = id ;
            this.memberOf = memberOf ;
        }
    }


    /**
     * Holds the whole list in display order as one ArrayList, with a group's members stored
     * directly after its row. groupMap gives lookups by id, while positions are found by linear
     * scans.
     */
    public class GroupsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int ITEM_TYPE_GROUP = 0 ;
        private static final int ITEM_TYPE_MEMBER = 1 ;
        private static final int ITEM_TYPE_HEADER = 2;

        ArrayList<GroupItem> items = new ArrayList<GroupItem>() ;
        Map<Long, UserGroup> groupMap = new HashMap<>() ;

        /**
         * Returns null for an id that was not in the last populate call.
         */
        UserGroup getGroupById(long id) {
            return groupMap.get(id) ;
        }

        /**
         * Anything that is neither a member nor a group, which here means a Header, gets the
         * header type.
         */
        @Override
        public int getItemViewType(int position) {
            if ( items.get(position) instanceof GroupMember) {
                return ITEM_TYPE_MEMBER;
            }
            else if ( items.get(position) instanceof UserGroup) {
                return ITEM_TYPE_GROUP;
            }
            else return ITEM_TYPE_HEADER ;
        }

        /**
         * Returns the position of the group row, or -1 if absent; member rows are placed and
         * removed relative to this position.
         */
        int getGroupIndex(long id) {
            for( int i=0; i<items.size(); i++) {
                if (items.get(i) instanceof UserGroup && ((UserGroup)items.get(i)).id == id )
                    return i ;
            }

            return -1 ;
        }

        /**
         * Returns the first member row whose memberId matches, or -1.
         */
        int getMemberIndex(long id) {
            for( int i=0; i<items.size(); i++) {
                if (items.get(i) instanceof GroupMember && ((GroupMember)items.get(i)).memberId == id )
                    return i ;
            }

            return -1 ;
        }

        /**
         * Each member is inserted right after its group's row, so later members push earlier ones
         * down and the rows end up in reverse data order. For data [m1, m2] and a group at
         * position 3, m1 goes to 4, then m2 goes to 4 and m1 moves to 5. The model's canEdit
         * becomes canDelete on the row.
         */
        public void populateMembers(List<AuthenticationManager.GroupMember> data) {
            for( AuthenticationManager.GroupMember i: data) {
                int idx = getGroupIndex(i.groupId);
                items.add(idx + 1, new GroupMember(i.memberId, i.groupId,
                        i.name, i.canEdit)) ;
                notifyItemInserted(idx+1);
            }
        }

        /**
         * Removes the run of member rows that directly follows the group, stopping at the next
         * non-member item or the end of the list. For items [Header, G1, m, m, G2], clearing G1
         * gives startPos 2 and endPos 4, so two rows go. With no members, startPos equals endPos
         * and nothing is removed.
         */
        public void clearMembers( long groupId) {

            int groupPos  = getGroupIndex(groupId) ;
            int startPos = groupPos + 1 ;
            int endPos = items.size();
            for( int i=startPos; i<items.size(); i++) {
                if ( !(items.get(i) instanceof GroupMember) ) {
                    endPos = i ;
                    break ;
                }
            }

            // Clearing the subList removes that range from items itself.
            items.subList(startPos, endPos).clear() ;

            notifyItemRangeRemoved(startPos, endPos - startPos);
        }

        public void deleteMember(long id) {
            int idx = getMemberIndex(id) ;
            items.remove(idx) ;
            notifyItemRemoved(idx);
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder  {

            public final TextView title, subTitle;
            public final AppCompatImageView icon, expandBtn ;
            public final MaterialButton actionsBtn ;

            public GroupViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.group_title);
                subTitle = itemView.findViewById(R.id.group_subtitle) ;
                icon = itemView.findViewById(R.id.icon);

                expandBtn = itemView.findViewById(R.id.group_expand_btn) ;
                expandBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggles the flag and redraws the row so bind turns the arrow. It then
                        // either fetches the members, which arrive through the members observer,
                        // or removes the member rows now shown.
                        int id = getBindingAdapterPosition();
                        UserGroup g = ((UserGroup)items.get(id)) ;
                        g.expanded = !g.expanded ;
                        notifyItemChanged(id);
                        if ( g.expanded ) {
                            members.load(g.id);
                        } else {
                            clearMembers(g.id);
                        }
                    }
                });

                actionsBtn = itemView.findViewById(R.id.group_actions_btn) ;
                actionsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = getBindingAdapterPosition();
                        // bind hides this button for groups with memberOf set, so the menu opens
                        // only for the other groups; the flag is still passed to the menu.
                        UserGroup g = ((UserGroup)items.get(id)) ;
                        GroupContextMenu menuDlg = GroupContextMenu.newInstance(g.id, g.memberOf) ;
                        menuDlg.setTargetFragment(UserGroupsFragment.this, 0);
                        menuDlg.show(getParentFragmentManager(), null) ;
                    }
                });
            }

            /**
             * A null subtitle hides its view, and the arrow is rotated 180 degrees while expanded.
             * Groups with memberOf set get no actions button and a light grey icon; the others get
             * a black icon.
             */
            void bind( UserGroup g) {
                title.setText(g.title);
                if ( g.subTitle != null ) {
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(g.subTitle);
                } else {
                    subTitle.setVisibility(View.GONE);
                }

                if (g.expanded) {
                    expandBtn.setRotation(180);
                }
                else {
                    expandBtn.setRotation(0);
                }

                actionsBtn.setVisibility(g.memberOf ? View.GONE : View.VISIBLE);

                if ( g.memberOf ) {
                    DrawableCompat.setTint( icon.getDrawable(), ResourcesCompat.getColor(getResources(), R.color.light_grey, null));
                } else {
                    DrawableCompat.setTint( icon.getDrawable(), ResourcesCompat.getColor(getResources(), R.color.black, null));
                }
            }
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder  {

            public final TextView title;
            public final MaterialButton actionsBtn;
            public final AppCompatImageView icon ;

            public MemberViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                icon = itemView.findViewById(R.id.icon) ;

                actionsBtn = itemView.findViewById(R.id.member_actions_btn);
                actionsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Whatever item is picked from this menu, the listener opens the delete
                        // confirmation for this member, since it never checks which item was
                        // clicked.
                        int id = getBindingAdapterPosition();
                        GroupMember m = ((GroupMember) items.get(id));
                        PopupMenu menu = new PopupMenu(getContext(), view);
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                queryDeleteMember(m.memberId);
                                return false;
                            }
                        });
                        menu.inflate(R.menu.member_actions);
                        menu.show();
                    }
                });
            }

            void bind( GroupMember m) {
                title.setText(m.name);
                if ( m.canDelete ) actionsBtn.setVisibility(View.VISIBLE) ;
                else actionsBtn.setVisibility(View.GONE) ;
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder  {

            public final TextView title;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
            }

            void bind( Header h) {
                title.setText(h.title);
            }
        }

        /**
         * Inflates one of three layouts by view type; any type other than group or member gets the
         * header layout.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;

            // create a new view
            if ( viewType == ITEM_TYPE_GROUP) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_group, parent, false);

                vh = new GroupViewHolder(v);
            } else if ( viewType == ITEM_TYPE_MEMBER) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_group_member, parent, false);

                vh = new MemberViewHolder(v);
            } else {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.listitem_group_header, parent, false);

                vh = new HeaderViewHolder(v);
            }


            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GroupItem item = items.get(position) ;

            // The holder class decides the cast, and it matches the item because the holder was
            // created from getItemViewType for the same position.
            if ( holder instanceof GroupViewHolder ) {
                ((GroupViewHolder) holder).bind((UserGroup)item) ;
            } else if ( holder instanceof MemberViewHolder) {
                ((MemberViewHolder) holder).bind((GroupMember) item) ;
            } else {
                ((HeaderViewHolder) holder).bind((Header) item) ;
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Rebuilds both the list and groupMap from scratch. The first header always comes first,
         * and a second header goes in front of the first group with memberOf set. For data [A,
         * B(memberOf), C(memberOf)] the items become [Header, A, Header, B, C]. Every group after
         * that point sits below the second header whatever its flag, and without any memberOf
         * group the second header is not added.
         */
        public void populate(List<AuthenticationManager.Group> data) {
            items.clear();
            groupMap.clear();
            items.add(new Header(getString(R.string.my_groups))) ;
            boolean first = true ;
            for (AuthenticationManager.Group g : data) {
                if ( g.memberOf && first) {
                    items.add(new Header(getString(R.string.my_group_memberships))) ;
                    first = false ;
                }

                String desc = g.desc ;
                UserGroup group = new UserGroup(g.id, g.name, desc, g.memberOf) ;
                items.add(group) ;
                groupMap.put(g.id, group) ;
            }

            // The whole list is replaced, so every row is redrawn instead of using range
            // notifications.
            notifyDataSetChanged();
        }

    }

}
