/*
 * Lists the photo attachments of one waypoint, whose id arrives in the fragment arguments, and
 * lets the user open, edit, delete or multi-select them. populateAttachmentList reads the photos
 * from TrackLogDatabase and installs a fresh AttachmentsAdapter, so each change made through the
 * edit and delete dialogs ends with a reload from the database. Rows show a cached 100x100 JPEG
 * thumbnail from the storage folder, and createThumbnail writes a missing one asynchronously and
 * then redraws the list. A long click starts a support action mode whose selection lives in the
 * adapter; onDestroyActionMode clears it and sets actionMode back to null, which the click
 * handlers use to tell selection mode from normal mode.
 */
package com.misanix.hellaspath.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.AttachmentsContextMenu;
import com.misanix.hellaspath.dialogs.DeleteAttachmentsDialog;
import com.misanix.hellaspath.map.features.EditAttachmentDialog;
import com.misanix.hellaspath.model.Attachment;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The edit, delete and context-menu dialogs are shown with this fragment set as their target
 * fragment, matching the three listener interfaces it implements.
 */
public class WaypointAttachmentsFragment extends Fragment implements EditAttachmentDialog.Listener, DeleteAttachmentsDialog.Listener, AttachmentsContextMenu.Listener{

    private static final String TAG = "WaypointAttachmentsFragment";
    /**
     * Argument key for the waypoint id; onCreate reads the same key through the literal "id", so
     * both must stay equal.
     */
    private static final String KEY_ARGS_ID = "id";


    private TextView attachmentMsg;
    ListView attachmentList;

    /**
     * Non-null only while the selection action mode is active; row clicks check it to decide
     * between opening a photo and toggling the row's selection.
     */
    ActionMode actionMode;


    /**
     * Waypoint id from the arguments; it scopes the photo query and is part of every thumbnail
     * file name.
     */
    long id;
    String wptName;

    /**
     * Replaced on each populateAttachmentList call that finds photos, so any selection held by the
     * previous adapter is dropped.
     */
    AttachmentsAdapter adapter;

    TrackLogDatabase db ;


    public static WaypointAttachmentsFragment newInstance(long id) {
        WaypointAttachmentsFragment fragment = new WaypointAttachmentsFragment();


        // Supply the waypoint id as an argument.
        Bundle args = new Bundle();
        args.putLong(KEY_ARGS_ID, id);
        fragment.setArguments(args);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        db = TrackLogDatabase.getInstance(getContext()) ;

        // Falls back to 0 when the argument is absent; newInstance always sets it.
        id = getArguments().getLong("id", 0);

        WayPoint wpt = db.getWaypoint(id);
        wptName = wpt.name;
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_waypoint_attachments, container, false) ;

        return v;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        attachmentList = view.findViewById(R.id.wpt_attachments) ;
        attachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the following gets tha attachment associated with the clicked view
                Attachment info = adapter.getItem(position);
            }
        });

        attachmentMsg = view.findViewById(R.id.attachments_list_msg) ;




        // Needs both attachmentList and attachmentMsg, so it runs only after both lookups above.
        populateAttachmentList() ;
    }

    /**
     * Called from getView when a photo has no thumbnail file yet; Glide decodes the image at path,
     * center-crops it to 100x100 pixels and hands the bitmap to the listener instead of to a view.
     */
    public void createThumbnail(final long id, final String path) {

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .override(100, 100);

        // submit() starts the load without a display target, so the result is used only through
        // the listener below.
        Glide.with(this)
                .asBitmap()
                .load(path)
                .apply(requestOptions)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide; no thumbnail is
                        // written, so the row keeps the camera icon and the next getView for it
                        // tries again.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Bitmap b = resource ;

                        // Same name getView checks with exists(), built from the waypoint id and
                        // this attachment id.
                        File thumb = getThumbFile(id) ;
                        try {
                            OutputStream stream = new FileOutputStream(thumb);
                            // JPEG at quality 85; getView later loads this small file with Glide
                            // instead of decoding the full photo.
                            b.compress(Bitmap.CompressFormat.JPEG,  85, stream);
                            stream.close();
                            // Redraws the rows so getView finds the new file and shows it in place
                            // of the camera placeholder.
                            adapter.notifyDataSetChanged();
                            // true tells Glide the resource was consumed by this listener.
                            return true ;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return false ;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false ;
                        }

                    }
                }).submit();
    }


    @Override
    public void onAttachmentAction(long id, int action) {
        // action is matched against menu item ids for the attachment picked from a row's actions
        // button; any other value does nothing.
        if (action == R.id.action_edit){
            EditAttachmentDialog dialog = EditAttachmentDialog.newInstance(id) ;
            dialog.setTargetFragment(WaypointAttachmentsFragment.this, 0);
            dialog.show(getFragmentManager(), "EditAttachmentDialog");
        } else if (action == R.id.action_delete){
            // The single id is wrapped into an ArrayList so the one-row delete shares
            // DeleteAttachmentsDialog and onDeleteAttachments with the multi-selection delete.
            DeleteAttachmentsDialog dialog = DeleteAttachmentsDialog.newInstance(new ArrayList<Long>(Collections.singletonList(id))) ;
            dialog.setTargetFragment(WaypointAttachmentsFragment.this, 0);
            dialog.show(getFragmentManager(), "DeleteAttachmentsDialog");
        }
    }


    @Override
    public void onDeleteAttachments(final ArrayList<Long> ids) {
        // Database rows go first, then each matching thumbnail file, whose name is rebuilt from
        // the waypoint id and attachment id; a thumbnail that was never created is skipped by the
        // exists() check.
        db.deleteAttachments(ids) ;

        for(int i=0; i<ids.size(); i++){
            File thumb = getThumbFile(ids.get(i)) ;
            if (thumb.exists())  thumb.delete() ;
        }

        // Reloading builds a new adapter, so positions and selection from before the delete are
        // not reused.
        populateAttachmentList();

        adapter.notifyDataSetChanged();
    }


    @Override
    public void onEditAttachment(long id, String name, String desc) {
        // Only name and description change; the list is reloaded so the row title shows the new
        // name.
        db.updateAttachment(id, name, desc) ;

        populateAttachmentList() ;

        adapter.notifyDataSetChanged();
    }


    /**
     * Shared by row clicks in action mode and by every long click; position is the adapter
     * position of the row.
     */
    private void onSelectAttachment(int position){

        adapter.toggleSelection(position) ;

        // Works because the adapter stores only selected positions, so its size equals the
        // selected count.
        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        // This fragment must be hosted by a BaseActivity, or this cast throws.
        BaseActivity activity = (BaseActivity) getActivity() ;

        // The first selected row starts the action mode and the last deselected row finishes it;
        // in between only the title changes.
        if ( hasCheckedItems && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = activity.startSupportActionMode(new ActionModeCallback());
        else if ( !hasCheckedItems && actionMode != null)
            // there no selected items, finish the actionMode
            actionMode.finish();

        // The title shows the count through a plurals resource, e.g. two selected rows pass 2 both
        // as quantity and as format argument.
        if(actionMode != null)
            actionMode.setTitle(getResources().getQuantityString(R.plurals.selected, adapter.getSelectedCount(), adapter.getSelectedCount()));

    }

    /**
     * Adapter over one list of attachments with a selection set keyed by list position rather than
     * attachment id; getSelectedIds maps positions back to ids, and every selection change calls
     * notifyDataSetChanged so getView redraws checks and highlights.
     */
    public class AttachmentsAdapter extends BaseAdapter {
        private int position;
        /**
         * Holds true only for selected positions; selectView deletes deselected keys so size()
         * stays equal to the selected count.
         */
        private SparseBooleanArray selectedItemsIds ;

        List<Attachment> items ;

        AttachmentsAdapter(List<Attachment> infos){
            items = infos ;

            selectedItemsIds = new SparseBooleanArray();
        }

        public void removeSelection() {
            // Replacing the array clears all selections at once; used when the action mode ends.
            selectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        void selectView(int position, boolean value) {
            if (value)
                selectedItemsIds.put(position, value);
            else
                selectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        void toggleSelection(int position) {
            // get returns false for a missing key, so an unselected position toggles to selected.
            selectView(position, !selectedItemsIds.get(position));
        }

        /**
         * Selects every row and returns true if at least one was unselected; if all were already
         * selected it returns false, which the caller treats as select-all toggled off. Example:
         * with three rows and one selected, the other two positions are added, the count becomes 3
         * and the result is true.
         */
        boolean toggleAll() {
            boolean allSelected = true ;
            for( int i=0 ; i<items.size() ; i++ ){
                if ( !selectedItemsIds.get(i) ) {
                    selectedItemsIds.put(i, true) ;
                    allSelected = false ;
                }
            }

            if ( allSelected ) {
                for( int i=0 ; i<items.size() ; i++ )
                    selectedItemsIds.put(i, true) ;
                notifyDataSetChanged();
                return false ;
            }
            else {
                notifyDataSetChanged();
                return true ;
            }

        }


        int getSelectedCount() {
            return selectedItemsIds.size();
        }

        /**
         * Walks positions in list order, so ids come out in the order the rows are shown.
         */
        public ArrayList<Long> getSelectedIds() {
            ArrayList<Long> l = new ArrayList<>() ;
            for(int i=0 ; i<items.size(); i++)
                if (selectedItemsIds.get(i))
                    l.add(items.get(i).id) ;

            return l ;
        }



        @Override
        public View getView(final int position, View v, ViewGroup vg) {

            final Attachment info = items.get(position);

            ViewHolder holder;
            // Rows are recycled: a new row stores a ViewHolder in its tag and a reused one returns
            // its cached views, so every per-row state below is set on both paths.
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_attachment, vg, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Listeners are set anew on each bind because a recycled row may now show a different
            // position and attachment.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside action mode a click opens only photo attachments, passing the
                    // attachment id to ImageViewerActivity; other types do nothing.
                    if ( actionMode == null ){
                        if ( info.type == TrackLogDatabase.ATTACHMENT_PHOTO ) {
                            Intent intent = new Intent(getContext(), ImageViewerActivity.class) ;
                            intent.putExtra("id", info.id) ;
                            startActivity(intent);
                        }
                    }
                    else // in action mode
                        onSelectAttachment(position);
                }
            });

            v.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if ( v instanceof Button) return false ; // if it is contextual menu button exit
                    // Selects the row and, on the first selection, starts the action mode;
                    // returning true consumes the event so no plain click follows.
                    onSelectAttachment(position);

                    return true ;
                }
            });

            holder.title.setText(info.name);

            boolean selected = selectedItemsIds.get(position) ;


            // Selected rows show a white check on a blue circle instead of the thumbnail.
            if ( selected ){
                holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                holder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_circle_blue));
                holder.icon.setColorFilter(Color.WHITE) ;
            }
            else {
                if ( info.type == TrackLogDatabase.ATTACHMENT_PHOTO ){
                    File thumb = getThumbFile(info.id) ;
                    if ( thumb.exists() ){
                        Glide.with(WaypointAttachmentsFragment.this).load(thumb).into(holder.icon) ;
                    }
                    else {
                        // With no thumbnail yet, a camera placeholder is shown while
                        // createThumbnail writes the file; its notifyDataSetChanged then rebinds
                        // this row with the image.
                        holder.icon.setImageResource(R.drawable.ic_camera);
                        createThumbnail(info.id, info.path) ;
                    }
                }
                // Clears the circle background and white tint a recycled row may still carry from
                // a selected state.
                holder.icon.setBackgroundColor(0);
                holder.icon.clearColorFilter(); ;
            }




            // The actions button is hidden on selected rows, so the per-row menu is reachable only
            // for unselected rows.
            if ( selected )
                holder.actionsBtn.setVisibility(View.GONE);
            else
                holder.actionsBtn.setVisibility(View.VISIBLE);

            holder.actionsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen action comes back to onAttachmentAction together with this
                    // attachment id.
                    AttachmentsContextMenu menu = AttachmentsContextMenu.newInstance(info.id, info.name) ;
                    menu.setTargetFragment(WaypointAttachmentsFragment.this, 0);
                    menu.show(getFragmentManager(), "cm") ;
                }
            });

            // Set on every bind, also to transparent, since a recycled row may still carry a
            // highlight.
            v.setBackgroundColor(selected ? getResources().getColor(R.color.list_selection) : Color.TRANSPARENT );

            return v;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Attachment getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The attachment's database id serves as the item id.
            return items.get(position).id;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }


    /**
     * Caches the three row views, looked up once per inflated row.
     */
    class ViewHolder {

        public ImageView icon;
        public TextView title ;
        public Button actionsBtn ;

        ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.icon);
            title = (TextView) v.findViewById(R.id.attachment_title) ;
            actionsBtn = v.findViewById(R.id.attachment_actions_btn) ;
        }

    }


    /**
     * Builds thumbnails/thumb<waypoint id>-<attachment id>.jpg under the preferred storage folder;
     * this.id is the waypoint field and the parameter id the attachment, e.g. waypoint 7 and
     * attachment 42 give thumb7-42.jpg. mkdirs runs on each call so the folder exists before a
     * write.
     */
    File getThumbFile(long id) {
        File thumbs = new File(Application.getPreferedStorageFolder(), "thumbnails/");
        thumbs.mkdirs();
        return new File(thumbs, "thumb" + this.id + "-" + id + ".jpg");
    }

    void populateAttachmentList() {



        List<Attachment> photos = db.getPhotos(this.id) ;

        if ( photos.isEmpty() ){
            attachmentMsg.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's layout space while the empty message is shown.
            attachmentList.setVisibility(View.INVISIBLE);

        } else {

            attachmentMsg.setVisibility(View.INVISIBLE);
            attachmentList.setVisibility(View.VISIBLE);

            // A fresh adapter starts with an empty selection, so a reload during action mode drops
            // the checked rows.
            adapter = new AttachmentsAdapter(photos) ;

            attachmentList.setAdapter(adapter);

        }
    }

    /**
     * Drives the contextual action bar during multi-selection; the mode it belongs to is stored in
     * actionMode by onSelectAttachment.
     */
    private class ActionModeCallback implements ActionMode.Callback {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.wpt_details_cab_menu, menu);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false: the menu needs no change after creation.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {


                switch (item.getItemId()) {

                    case R.id.action_delete:

                        // list of ids to be deleted
                        DeleteAttachmentsDialog dialog = DeleteAttachmentsDialog.newInstance(adapter.getSelectedIds());
                        dialog.setTargetFragment(WaypointAttachmentsFragment.this, 0);
                        dialog.show(getFragmentManager(), "DeleteAttachmentsDialog");

                        // The ids are gathered before finish, because finishing ends in
                        // onDestroyActionMode clearing the selection; the deletion itself happens
                        // later in onDeleteAttachments.
                        mode.finish();
                        return true;

                    case R.id.action_select_all:
                        // toggleAll returns false when every row was already selected; finishing
                        // the mode then clears the selection, so select-all works as a toggle.
                        boolean checkState = adapter.toggleAll();
                        if ( !checkState )
                            mode.finish() ;
                        else {
                            actionMode.setTitle(getResources().getQuantityString(R.plurals.selected, adapter.getSelectedCount(), adapter.getSelectedCount()));
                        }

                        return true ;

                }

                // Other menu items are not handled here.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ending the mode by any route clears the selection, and null lets the next long
                // click start a new mode.
                adapter.removeSelection() ;
                actionMode = null ;
            }

    }

}
