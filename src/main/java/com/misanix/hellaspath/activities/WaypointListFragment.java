/*
 * Lists the waypoints of one track and lets the user zoom to, edit, restyle, delete or select
 * them. The track id from the arguments drives WaypointsAdapter, which loads waypoints from
 * TrackLogDatabase and records selected list positions in a SparseBooleanArray. A long press, or a
 * tap while selecting, toggles a row; the first selection starts a support action mode, clearing
 * the last one finishes it, and onDestroyActionMode clears the selection and hides the bottom
 * action menu. Dialogs opened from a row's button or from the bottom menu report back through the
 * listener methods implemented here, which write to the database and then repopulate the adapter.
 */
package com.misanix.hellaspath.activities;

import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.dialogs.DeleteWaypointsDialog;
import com.misanix.hellaspath.dialogs.EditWaypointDialog;
import com.misanix.hellaspath.dialogs.POIMarkerStyleDialog;
import com.misanix.hellaspath.dialogs.WaypointContextMenu;
import com.misanix.hellaspath.model.IconManager;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.TrackLogDatabase;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.ui.IconDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class WaypointListFragment extends Fragment  implements EditWaypointDialog.Listener, DeleteWaypointsDialog.Listener, WaypointContextMenu.Listener,
        POIMarkerStyleDialog.Listener {

    SharedPreferences prefs;

    private static final String TAG = "WaypointListFragment" ;

    WaypointsAdapter adapter ;
    TrackLogDatabase db = TrackLogDatabase.getInstance( getContext() );
    /**
     * Track id read from the arguments in onViewCreated; the adapter loads waypoints for it.
     */
    long id ;

    private static final int REQUEST_CODE_BROWSE_CATALOG = 1 ;

    IconManager iconManager ;

    ListView waypointList ;

    ActionMenuView actionMenuView ;
    ArrayList<Long> actionIds ;

    /**
     * Non-null only while selection mode is active; the row click handler uses it to choose
     * between zooming to a waypoint and toggling selection.
     */
    private ActionMode actionMode ;

    private static final String KEY_ARGS_ID = "id" ;
    /**
     * Handles an entry chosen in a row's WaypointContextMenu for that single waypoint id. Each
     * dialog gets this fragment as its target, so its result comes back through the listener
     * methods below.
     */
    @Override
    public void onWaypointAction(long id, int actionId) {
        switch ( actionId ){
            case R.id.action_delete:
                // The single id is wrapped in a mutable ArrayList because the delete dialog takes
                // a list of ids.
                DeleteWaypointsDialog dlg = DeleteWaypointsDialog.newInstance( new ArrayList<Long>(Collections.singletonList(id)));
                dlg.setTargetFragment(this, 0);
                dlg.show(getFragmentManager(), "DeleteWaypointsDialog");
                break;
            case R.id.action_edit:
                EditWaypointDialog dialog = EditWaypointDialog.newInstance( id );
                dialog.setTargetFragment( this, 0 );
                dialog.show(getFragmentManager(), "EditWaypointDialog");
                break ;
            case R.id.action_marker_style:
                // The waypoint's current style seeds the dialog, whereas the bulk action in
                // onActionModeItemSelected starts from the catalog style.
                MarkerStyle markerStyle = db.getWaypointMarkerStyle(id);

                POIMarkerStyleDialog msDlg = POIMarkerStyleDialog.newInstance( 1,
                        new ArrayList<Long>( Collections.singletonList(id)), markerStyle, true);
                msDlg.setTargetFragment( this, 0 );
                msDlg.show(getFragmentManager(), "MarkerStyleDialog");
                break;
            case R.id.action_zoom_map:
                // The cast assumes the host activity is MapActivity; a null activity skips the
                // zoom.
                MapActivity activity = (MapActivity) getActivity()  ;
                if ( activity != null  )
                    activity.zoomToWayPoint( id );

                break ;
        }
    }

    @Override
    public void onPOIMarkerStyleChanged(int type, ArrayList<Long> ids, ArrayList<Long> ids1, MarkerStyle style) {
        // Type 1 is the value both marker-style dialogs here are created with; other types are
        // ignored, and the second id list is not read.
        if ( type == 1 ) {
            db.updateWaypointsStyle( ids, style);
            adapter.populate();
        }
    }

    // item selection

    private void onSelectItem(int position) {
        // Toggles first so that the count read next reflects the new state.
        adapter.toggleSelection(position);

        boolean hasCheckedItems = adapter.getSelectedCount() > 0;

        // Action mode starts when the count goes from 0 to 1 and finishes when it drops back to 0.
        // Finishing runs onDestroyActionMode, which nulls actionMode, so the title update below is
        // skipped in that case.
        if ( hasCheckedItems && actionMode == null )
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(
                    new ActionModeCallback());
        else if ( !hasCheckedItems && actionMode != null )
            actionMode.finish();

        if (actionMode != null)
            actionMode.setTitle(getContext().getResources().getQuantityString(R.plurals.selected, adapter.getSelectedCount(), adapter.getSelectedCount()));

    }

    @Override
    public void onEditWaypoint(long id, String name, String sym) {
        db.updateWaypoint( id, name, sym );
        adapter.populate();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteWaypoints(ArrayList<Long> items) {
        db.deleteWaypoints(items) ;
        adapter.populate();
        adapter.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so that a recycled row skips findViewById.
     */
    class ListViewHolder {
        public TextView wptTitle;
        public TextView wptDate;
        public Button actionsBtn ;
        public TextView wptAltitude;
        public ImageView wptIcon;

        ListViewHolder(View row) {
            wptTitle = row.findViewById(R.id.wpt_title);
            wptDate = row.findViewById(R.id.wpt_date);
            wptAltitude = row.findViewById(R.id.wpt_altitude);
            actionsBtn = row.findViewById(R.id.wpt_actions_btn);
            wptIcon = row.findViewById(R.id.wpt_icon);
        }
    }

    public class WaypointsAdapter extends BaseAdapter  {

        ArrayList<WayPoint> items;
        private long trackId ;
        /**
         * Keys are list positions, not waypoint ids. Only true entries are stored, so size()
         * equals the number of selected rows.
         */
        private SparseBooleanArray selectedItemsIds ;

        /**
         * Position of the row whose action button was pressed last.
         */
        private int position ;

        WaypointsAdapter(long trackId) {
            this.trackId = trackId ;
            selectedItemsIds = new SparseBooleanArray();

        }

        public void populate() {
            // Reloads the whole list from the database and notifies observers; selected positions
            // are left unchanged.
            items = db.getWaypoints( trackId ) ;
            notifyDataSetChanged();
        }

        public void removeSelection() {
            // Replacing the array drops every selection at once.
            selectedItemsIds = new SparseBooleanArray();
            notifyDataSetChanged();
        }

        /**
         * Deleting the key rather than storing false keeps getSelectedCount equal to the number of
         * selected rows.
         */
        void selectView(int position, boolean value) {
            if (value)
                selectedItemsIds.put(position, value);
            else
                selectedItemsIds.delete(position);
            notifyDataSetChanged();
        }

        void toggleSelection(int position) {
            // SparseBooleanArray.get returns false for an absent key, so an unselected row becomes
            // selected.
            selectView(position, !selectedItemsIds.get(position));
        }

        /**
         * Selects every row not yet selected and reports whether any were added. For example, with
         * 4 rows and 2 selected it adds 2 and returns true, while with all 4 selected it returns
         * false, and the select-all handler then finishes action mode.
         */
        boolean toggleAll() {
            boolean hasSelectable = false ;
            for(int i=0;i<items.size();i++){
                if ( !selectedItemsIds.get( i ) ) {
                    selectedItemsIds.put(i, true);
                    hasSelectable = true ;
                }
            }
            if ( !hasSelectable ) {
                for (int i = 0; i < items.size(); i++) {
                    selectedItemsIds.put(i, true);
                }
                notifyDataSetChanged();
                return false ;
            } else {
                notifyDataSetChanged();
                if (actionMode != null)
                    actionMode.setTitle( getResources().getQuantityString(R.plurals.selected, getSelectedCount(), getSelectedCount()) );
                return true;
            }
        }

        int getSelectedCount() {
            return selectedItemsIds.size();
        }

        /**
         * Maps selected positions to waypoint ids in list order, checking only positions below the
         * current list size.
         */
        public ArrayList<Long> getSelectedIds(){
            ArrayList<Long> ids = new ArrayList<>() ;
            for ( int i=0 ; i<items.size() ; i++)
                if ( selectedItemsIds.get( i ) )
                    ids.add( items.get( i ).id ) ;
            return ids ;
        }

        @Override
        public int getCount() {
            return items.size() ;
        }

        @Override
        public WayPoint getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return items.get(i).id;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            // Both click listeners are reattached on every call, so a recycled row acts on its
            // current position and waypoint.
            final WayPoint info = items.get(position) ;

            ListViewHolder holder;

            if ( row == null ) {
                row = LayoutInflater.from( getContext() ).inflate( R.layout.listitem_waypoint, parent, false);

                holder = new ListViewHolder(row);

                row.setTag( holder );
            }
            else {
                holder = (ListViewHolder)row.getTag();
            }

            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if ( actionMode == null ) {
                        MapActivity activity = (MapActivity) getActivity();
                        if (activity != null)
                            activity.zoomToWayPoint( info.id );
                    }
                    else
                        onSelectItem( position );
                }
            });


            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if ( view instanceof Button) return false ;
                    onSelectItem( position );
                    return true;
                }
            });

            holder.wptTitle.setText(info.name);

            // Only the time of day is shown, in the default locale's format. A row without a
            // timestamp gets empty text, so a recycled row does not keep the previous value.
            if ( info.hasTime() ) {
                Date date = new Date(info.ts ) ;
                String timestamp = SimpleDateFormat.getTimeInstance().format(date);
                holder.wptDate.setText(timestamp);
            } else
                holder.wptDate.setText("");

            if ( info.hasElevation() ) {
                // Built as HTML so the label renders bold; altitude_display receives the elevation
                // as its format argument.
                String text = " <strong>" + WaypointListFragment.this.getString(R.string.altitude) + "</strong>: " + WaypointListFragment.this.getString(R.string.altitude_display, info.ele) ;
                holder.wptAltitude.setText(Html.fromHtml(text));
            } else
                holder.wptAltitude.setText("");

            // draw the marker icon

            MarkerStyle style = db.getWaypointMarkerStyle( info.id );

            // The marker style is read from the database each time a row is drawn.
            IconDrawable drawable = new IconDrawable( getContext(), style.icon);

            // selected items show a check mark instead of the marker icon
            boolean selected = selectedItemsIds.get(position) ;
            if ( selected ) {
                // A selected row swaps the marker for a white-tinted check mark on a blue circle;
                // the else branch clears the tint and background again so recycled rows don't keep
                // them.
                holder.wptIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check));
                holder.wptIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_circle_blue));
                holder.wptIcon.setColorFilter(0xFFFFFFFF) ;
            } else {
                holder.wptIcon.clearColorFilter();
                holder.wptIcon.setImageDrawable(drawable) ;
                holder.wptIcon.setBackgroundColor(Color.TRANSPARENT);
            }

            // onclick listener for the action button

            if ( selected )
                holder.actionsBtn.setVisibility(View.GONE);
            else {
                holder.actionsBtn.setVisibility(View.VISIBLE) ;

                holder.actionsBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the row position on the adapter before opening the menu; the
                        // menu's choice arrives in onWaypointAction together with the waypoint id.
                        adapter.setPosition( position );
                        WaypointContextMenu dialog = WaypointContextMenu.newInstance(items.get(position).id ) ;
                        dialog.setTargetFragment(WaypointListFragment.this,0);
                        dialog.show( WaypointListFragment.this.getFragmentManager(), "cm");

                    }
                });
            }

            if ( position % 2 == 1)
                row.setBackgroundColor( getResources().getColor( R.color.light_grey ) );

            // Sets the row's background to the selection colour when selected and to transparent
            // otherwise.
            row.setBackgroundColor(selectedItemsIds.get( position ) ? getContext().getResources().getColor( R.color.list_selection ) : Color.TRANSPARENT ) ;

            return row;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public static WaypointListFragment newInstance(long id) {
        WaypointListFragment fragment = new WaypointListFragment();
        Bundle args = new Bundle();

        args.putLong( KEY_ARGS_ID, id );

        fragment.setArguments( args );

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences( getActivity() ) ;

        iconManager = IconManager.getInstance( getContext() ) ;

        // Registers this fragment for options-menu callbacks.
        setHasOptionsMenu( true );

     }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_waypoint_list, container, false);
    }

    // called when an item of the bottom action menu is pressed

    public boolean onActionModeItemSelected(MenuItem item) {

        // Handles the bottom menu, acting on every selected waypoint. getSelectedIds is read
        // before actionMode.finish, because finishing clears the selection.
        switch (item.getItemId()) {
            case R.id.action_delete:

                DeleteWaypointsDialog dlg = DeleteWaypointsDialog.newInstance( adapter.getSelectedIds() );
                dlg.setTargetFragment( this, 0 );
                dlg.show(getFragmentManager(), "DeleteTracksDialog");
                actionMode.finish();

                return true;
            case R.id.action_marker_style:

                // Bulk restyling starts from the style in the raw catalog resource rather than
                // from any one waypoint's style.
                MarkerStyle markerStyle = MarkerStyle.fromResource( getContext(), R.raw.catalog_marker_style );

                POIMarkerStyleDialog msDlg = POIMarkerStyleDialog.newInstance( 1, adapter.getSelectedIds(), markerStyle, true );
                msDlg.setTargetFragment( this, 0 );
                msDlg.show(getFragmentManager(), "MarkerStyleDialog");

                actionMode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {


        id = getArguments().getLong( KEY_ARGS_ID, 0 ) ;

        // The bottom menu is filled here but stays hidden until action mode starts.
        actionMenuView = view.findViewById( R.id.bottom_action_menu );

        Menu m = actionMenuView.getMenu();
        getActivity().getMenuInflater().inflate( R.menu.waypoint_list_actionmode_menu, m );
        for ( int i = 0 ; i < m.size() ; i++ ){

            Drawable drawable = m.getItem( i ).getIcon();
            // mutate gives this icon its own drawable state, so the white tint does not carry over
            // to other uses of the same drawable.
            drawable.mutate();
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            m.getItem(i).setOnMenuItemClickListener( new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return onActionModeItemSelected( menuItem );
                }
            });
        }

        // Created here rather than in onCreate because it needs the id, and the observer below
        // needs the view.
        adapter = new WaypointsAdapter( id ) ;


        // Registered before populate so that the first load already shows or hides the empty-list
        // message.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                TextView msg = (TextView)view.findViewById( R.id.wpt_list_msg );
                if ( adapter.getCount() == 0 ) msg.setVisibility( View.VISIBLE );
                else msg.setVisibility( View.GONE );
            }
        });

        adapter.populate();

        waypointList = view.findViewById( R.id.wpt_list );
        waypointList.setAdapter(adapter);
    }


    /**
     * Drives the contextual bar: shows the bottom menu while rows are selected and resets the
     * selection state on exit.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        // called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate( R.menu.wpt_list_cab_menu, menu);

            actionMenuView.setVisibility( View.VISIBLE );

            return true;
        }

        // called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_select_all:

                    // A false result means every row was already selected, so a second select-all
                    // ends the mode, which clears the selection.
                    if ( !adapter.toggleAll() ) mode.finish();

                    return true;
                default:
                    return false;
            }
        }

        // called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.removeSelection();
            // Nulled so that the next selection starts a new action mode and row taps zoom again.
            actionMode = null;
            actionMenuView.setVisibility( View.GONE );
        }
    }

}
