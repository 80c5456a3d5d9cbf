/*
 * Binds a track's waypoints to list rows showing name, time, elevation and marker icon, and keeps
 * track of which rows are selected. populate replaces the list and rebuilds both the
 * id-to-position map and the selection. Selection is held as row positions, so it only refers to
 * the list given to the latest populate. Gestures go to the Listener that the owner sets, which
 * must be set before any row is tapped or toggleAll runs. In selection mode each row shows a
 * checkbox instead of its actions button.
 */
package com.misanix.hellaspath.map.features;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.WayPoint;
import com.misanix.hellaspath.storage.TrackLogDatabase;
import com.misanix.hellaspath.ui.IconDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WaypointsAdapter extends RecyclerView.Adapter<WaypointsAdapter.ViewHolder> {

    private Context context ;

    /**
     * The list is replaced as a whole by populate, never edited in place.
     */
    ArrayList<WayPoint> items ;

    TrackLogDatabase db ;

    /* selection support */

    public interface Listener {
        void onWaypointClicked(WayPoint item);
        void onLongClick(int position) ;
        void onWaypointSelectionChanged() ;
        void onShowWaypointActions(long id);
    }

    private Listener listener ;

    /**
     * Selected rows are stored by position, not by waypoint id; getSelectedIds maps them back to
     * ids.
     */
    Set<Integer> selectedItemsIds = new HashSet<>() ;
    /**
     * Maps a waypoint id to its position in items and is rebuilt by populate; with duplicate ids,
     * the last position wins.
     */
    Map<Long, Integer> itemMap = new HashMap<>() ;
    boolean selectionMode = false ;

    WaypointsAdapter(Context ctx) {
        this.context = ctx ;
        db = TrackLogDatabase.getInstance(ctx) ;
    }

    void setSelectionMode(boolean mode) {
        selectionMode = mode ;
    }
    void setListener(Listener l) { listener = l ;}

    /**
     * Both collections are cleared first so positions from the previous list cannot carry over.
     * Every row whose id equals selected_id starts selected.
     */
    public void populate(ArrayList<WayPoint> items, long selected_id) {
        this.items = items ;

        itemMap.clear();
        selectedItemsIds.clear();

        for(int i=0 ; i<this.items.size() ;i++ ) {
             if ( this.items.get(i).id == selected_id )
                 selectedItemsIds.add(i) ;

            itemMap.put(this.items.get(i).id, i) ;
        }

        notifyDataSetChanged(); // TODO improve performance
    }

    Integer getItemIndex(long id) {
        return itemMap.get(id) ;
    }

    void selectItem(long id, boolean val) {

        // An id that is not in the current list is ignored.
        Integer index = getItemIndex(id) ;
        if ( index != null ) {

            if ( val )
                selectedItemsIds.add(index) ;
            else selectedItemsIds.remove(index) ;

        }

    }
    /**
     * Clears the selection if every row is already selected; otherwise it selects all rows. For
     * example, with 3 rows and rows 0 and 2 selected, row 1 is missing, so selectF becomes false
     * and row 1 is added, leaving all three selected. With all three already selected, nothing is
     * added and the selection clears. The method always returns true.
     */
    boolean toggleAll() {

        boolean selectF = true ;
        for(int i=0 ; i<items.size() ; i++) {
            if ( !selectedItemsIds.contains(i) ) {
                selectF = false ;
                selectedItemsIds.add(i) ;
            }
        }

        if ( selectF ) selectedItemsIds.clear() ;

        listener.onWaypointSelectionChanged();

        notifyDataSetChanged();

        return true ;
    }

    int getSelectedCount() { return selectedItemsIds.size() ;}

    /**
     * Walks the rows in list order, so ids come out in list order whatever order they were
     * selected in.
     */
    public ArrayList<Long> getSelectedIds() {
        ArrayList<Long> ll = new ArrayList<>() ;
        for(int i=0 ; i < items.size() ; i++) {
            if ( selectedItemsIds.contains(i)) ll.add(items.get(i).id);
        }

        return ll ;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_waypoint, parent, false) ;

        final ViewHolder holder = new ViewHolder(view) ;


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward the click to the listener
                int position = holder.getBindingAdapterPosition();
                // The position is read when the click happens rather than when the holder is
                // created, because holders are reused for different rows.
                WayPoint wpt = items.get(position);
                listener.onWaypointClicked(wpt) ;
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = holder.getBindingAdapterPosition();

                // For a Button, returning false leaves the long press unconsumed.
                if ( view instanceof  Button) return false;

                listener.onLongClick(position);
                return true ;
            }
        });

        return holder ;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        WayPoint wpt = items.get(pos);
        boolean selected = selectedItemsIds.contains(pos) ;
        holder.wptTitle.setText(wpt.name);

        if ( wpt.hasTime() ) {
            Date date = new Date(wpt.ts) ;
            // wpt.ts is used as epoch milliseconds, and only the time of day is shown, in the
            // device locale's format.
            String timeString = SimpleDateFormat.getTimeInstance().format(date) ;
            holder.wptDate.setText(timeString);
        }
        else holder.wptDate.setText("");

        if ( wpt.hasElevation() ) {
            // The label is made bold through HTML; the value is formatted by the altitude_display
            // string resource.
            String text = " <strong>" + context.getString(R.string.altitude) + "</strong>: " +
                    context.getString(R.string.altitude_display, wpt.ele) ;

            holder.wptAltitude.setText(Html.fromHtml(text));
        }
        else holder.wptAltitude.setText("");

        // setChecked fires the checkbox listener set up in ViewHolder, which writes the same state
        // back into selectedItemsIds and notifies the listener during binding.
        holder.selectionBtn.setChecked(selected);

        // Each bind performs one database lookup for the row's marker style.
        MarkerStyle style = db.getWaypointMarkerStyle(wpt.id);

        if ( style != null ) {
            IconDrawable dr = new IconDrawable(context, style.icon) ;
            holder.wptIcon.setImageDrawable(dr);
            // Only the styled icon clears its background; the default-drawable branch leaves the
            // background unchanged.
            holder.wptIcon.setBackgroundColor(0);
        }
        else holder.wptIcon.setImageResource(R.drawable.ic_waypoint);


        if ( selectionMode ) {
            holder.wptActions.setVisibility(View.GONE);
            holder.selectionBtn.setVisibility(View.VISIBLE);
        }
        else {
            holder.wptActions.setVisibility(View.VISIBLE);
            holder.selectionBtn.setVisibility(View.GONE);
            // This replaces the constructor's click listener and, like it, records the tapped row's
            // current position.
            holder.wptActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = holder.getBindingAdapterPosition();
                    setPosition(position);
                    WayPoint wpt = items.get(position);
                    listener.onShowWaypointActions(wpt.id);

                }
            });
        }
    }




    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) { return items.get(position).id ; }

    /**
     * Position of the row whose actions button was tapped most recently; both action click
     * handlers set it.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private int position;

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView wptTitle, wptDate, wptAltitude ;
        MaterialButton wptActions ;
        ImageView wptIcon ;
        GridLayout wptInfoLayout ;
        CheckBox selectionBtn ;

        public ViewHolder(final View view) {
            super(view);

            wptTitle = view.findViewById(R.id.wpt_title) ;
            wptInfoLayout = view.findViewById(R.id.track_info) ;
            wptDate = view.findViewById(R.id.wpt_date) ;
            wptAltitude = view.findViewById(R.id.wpt_altitude) ;
            wptIcon = view.findViewById(R.id.wpt_icon) ;
            wptActions = view.findViewById(R.id.wpt_actions_btn) ;
            selectionBtn = view.findViewById(R.id.wpt_selected);

            wptActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = getBindingAdapterPosition();
                    setPosition(position);
                    WayPoint wpt = items.get(position);
                    listener.onShowWaypointActions(wpt.id);

                }
            });

            // Toggling the checkbox adds or removes this row's current position in the shared
            // selection set, then notifies the listener.
            selectionBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos = getBindingAdapterPosition() ;
                    if ( isChecked ) selectedItemsIds.add(pos) ;
                    else selectedItemsIds.remove(pos) ;
                    listener.onWaypointSelectionChanged();
                }
            });

        }

    }



}
