/*
 * Backs a RecyclerView that lists folders first and then points of interest. Each row is wrapped
 * in an ItemInfo holding its id and selection flag. populate rebuilds the flat items list together
 * with two id-keyed maps, and binding, selection queries and click handling all read those same
 * objects. Selection therefore survives rebinding but is reset by the next populate. Row events go
 * to the single Listener given to setListener, and selectionMode switches rows between an actions
 * button and a selection checkbox.
 */
package com.misanix.hellaspath.catalog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.MarkerStyle;
import com.misanix.hellaspath.model.POI;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.utils.Format;

import java.util.ArrayList;
import java.util.HashMap;

import org.mapsforge.core.model.LatLong;
import org.osmdroid.util.GeoPoint;

public class POIListAdapter extends RecyclerView.Adapter<POIListAdapter.ViewHolder> {
    /**
     * Position-indexed rows; folders take the first indices and POIs follow, in the order populate
     * adds them.
     */
    ArrayList<ItemInfo> items = new ArrayList<>() ;

    /**
     * Id lookups over the same objects held in items, so a flag changed through either is seen by
     * both.
     */
    HashMap<Long, POIInfo> poiMap = new HashMap<>() ;
    HashMap<Long, FolderInfo> folderMap = new HashMap<>() ;

    private Listener listener ;

    /**
     * setSelectionMode does not notify the adapter, so rows already bound keep their old controls
     * until they are rebound.
     */
    boolean selectionMode = false ;

    Context context ;

    UserPOIDatabase db ;

    POIListAdapter(Context context) {
        this.context = context ;
        this.db = UserPOIDatabase.getInstance(context);
    }

    void setSelectionMode(boolean mode) {
        selectionMode = mode ;
    }

    /**
     * expandPOI tells whether poiId names a POI or a folder. With expandPOI false and poiId 7,
     * folder 7 starts selected and no POI does; with true, only POI 7 does. Every other item
     * starts unselected.
     */
    void populate(ArrayList<POI> pois,  ArrayList<Folder> folders, boolean expandPOI, long poiId) {
        items.clear();
        poiMap.clear();
        folderMap.clear();

        for( Folder f: folders ) {
            FolderInfo info = new FolderInfo(f.id, f.name, f.visible);
            if ( !expandPOI && info.id == poiId )
                info.setSelected(true);

            // With duplicate ids the map keeps the last entry while items keeps both rows.
            folderMap.put(f.id, info) ;
            items.add(info);
        }

        for( POI p: pois ) {
            POIInfo info = new POIInfo(p) ;
            if ( expandPOI && info.id == poiId )
                info.setSelected(true);
            poiMap.put(p.id, info) ;
            items.add(info) ;
        }

        notifyDataSetChanged();
    }

    /**
     * Selects every item unless all are already selected, in which case it clears them all; with
     * two items and one selected, both end up selected. An empty list is left as it is, and the
     * result is true in every case.
     */
    boolean toggleAll() {

        boolean select = true;

        for (int i = 0; i < items.size(); i++) {
            ItemInfo item = items.get(i);

            if (!item.selected) {
                select = false;
                break ;
            }
        }

        // The listener is not told about these changes; only the rows are redrawn.
        for(int i=0 ; i<items.size() ; i++)
            items.get(i).setSelected(!select) ;

        notifyDataSetChanged();

        return true ;
    }


    int getSelectedCount() {
        int count = 0 ;
        for(int i=0 ; i<items.size() ; i++)
            if ( items.get(i).selected ) count ++ ;

        return count ;
    }

    /**
     * Folder and POI ids come back together in list order, folders first, so the kinds cannot be
     * told apart from this list alone.
     */
    public ArrayList<Long> getSelectedItems() {

        ArrayList<Long> selectedPois = new ArrayList<>() ;

        for( int i=0 ; i<items.size() ; i++ ) {
            ItemInfo info = items.get(i) ;
            if ( info.selected ) selectedPois.add(info.id);
        }

        return selectedPois ;
    }

    public ArrayList<Long> getSelectedPOIs() {

        ArrayList<Long> selectedPois = new ArrayList<>() ;

        for( int i=0 ; i<items.size() ; i++ ) {
            ItemInfo info = items.get(i) ;
            if ( info.selected && info instanceof POIInfo ) selectedPois.add(info.id);
        }

        return selectedPois ;
    }

    public ArrayList<Long> getSelectedFolders() {

        ArrayList<Long> selectedPois = new ArrayList<>() ;

        for( int i=0 ; i<items.size() ; i++ ) {
            ItemInfo info = items.get(i) ;
            if ( info.selected && info instanceof FolderInfo ) selectedPois.add(info.id);
        }

        return selectedPois ;
    }


    /**
     * Null when the last populate loaded no folder with this id.
     */
    FolderInfo getFolderInfoById(long id) {
        FolderInfo a = folderMap.get(id) ;

        if ( a != null )
            return a ;
        else
            return null ;
    }

    POIInfo getPOIInfoById(long id) {
        POIInfo a = poiMap.get(id) ;

        if ( a != null )
            return a ;
        else
            return null ;
    }

    POIInfo gePOIInfoById(long id) {
        POIInfo a = poiMap.get(id) ;

        if ( a != null )
            return a ;
        else
            return null ;
    }

    ItemInfo getItem(int position) {
        return items.get(position) ;
    }

    void setListener(Listener lst) {
        listener = lst ;
    }

    /**
     * Changes only the first POI with this id, and it notifies the listener even if the flag
     * already had that value.
     */
    public void selectPOI(long poiId, boolean select) {

        for(int i=0 ; i < items.size() ; i++) {
            ItemInfo info = items.get(i);
            if ( info instanceof POIInfo && info.id == poiId ) {
                info.selected = select ;
                notifyItemChanged(i);
                listener.onPOISelectionChanged(poiId, select) ;

                break ;
            }
        }
    }

    public void selectFolder(long folderId, boolean select) {

        for(int i=0 ; i < items.size() ; i++) {
            ItemInfo info = items.get(i);
            if ( info instanceof FolderInfo && info.id == folderId ) {
                info.selected = select ;
                notifyItemChanged(i);
                listener.onFolderSelectionChanged(folderId, select) ;
                break ;
            }
        }
    }

    /**
     * Callbacks for row events. The adapter calls them directly, so setListener must run before
     * rows are touched or the select methods are called.
     */
    public static interface Listener {
        void onPOIClicked(POIInfo poi) ;
        void onFolderClicked(FolderInfo poi) ;

        void onPOISelectionChanged(long id, boolean selected) ;
        void onFolderSelectionChanged(long id, boolean selected) ;

        void onFolderVisibilityChanged(long id, boolean selected) ;

        void onShowPOIActions(long poiId) ;
        void onShowFolderActions(long fId) ;

        void onLongClick(int position);
    }

    /**
     * Shared base for list rows; selected is the only per-row state kept across rebinds.
     */
    public static class ItemInfo {
        long id ;
        boolean selected = false ;

        ItemInfo(long id) {
            this.id = id ;
        }

        void setSelected(boolean f) {
            selected = f ;
        }
    }

    public static class FolderInfo extends ItemInfo {
        String title ;
        boolean isVisible ;

        FolderInfo(long id, String title, boolean isVisible) {
            super(id) ;
            this.title = title ;
            this.isVisible = isVisible ;
        }

    }

    /**
     * Adapter position of the row whose actions button was tapped last. It is recorded just before
     * onShowPOIActions or onShowFolderActions, so the handler can read it through getPosition.
     */
    int position ;

    public void setPosition(int position) {
        this.position = position ;
    }

    public int getPosition() {
        return position;
    }

    public static class POIInfo extends ItemInfo {
        POI poi ;

        POIInfo(POI poi) {
            super(poi.id) ;
            this.poi = poi ;
        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.listitem_poi, parent, false) ;
        ViewHolder holder = new ViewHolder(view) ;

        // Attached once per view holder, and the holder's current position is looked up at click
        // time, so the listener stays correct after the row is recycled for another item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                ItemInfo info = items.get(pos) ;

                if ( info instanceof FolderInfo ) {
                    FolderInfo folder = (FolderInfo) info ;
                    listener.onFolderClicked(folder);
                }
                else {
                    POIInfo poi = (POIInfo) info;
                    listener.onPOIClicked(poi);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getBindingAdapterPosition() ;
                if (v instanceof Button) {
                    return false;
                }

                // Returning true consumes the long press, so no ordinary click is delivered for
                // it.
                listener.onLongClick(pos);
                return true;
            }
        });

        return holder ;

    }

    /**
     * Distance in metres from the last stored location ("location.lat"/"location.lon", kept as
     * strings) when both are present. Otherwise it uses the saved map centre, stored as JSON, and
     * with neither (a first run) it is NaN.
     * Preferences are read again for every bound row.
     */
    double computeDistance(GeoPoint to) {

        SharedPreferences prefs = Application.prefs();

         Gson gson = new Gson() ;
        GeoPoint center = gson.fromJson(prefs.getString("osmdroid_map_center", ""), GeoPoint.class);

        GeoPoint refPoint = null ;

        String eLat = prefs.getString("location.lat", null);
        String eLon = prefs.getString("location.lon", null);

        // The last location is used only when both coordinates are stored; if one is missing, the
        // map centre is used instead.
        refPoint = ( eLat == null || eLon == null   ) ? center :
                new GeoPoint(Double.valueOf(eLat), Double.valueOf(eLon)) ;

        return ( refPoint == null ) ? Double.NaN : refPoint.distanceToAsDouble(to);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemInfo info = items.get(position) ;

        if ( info instanceof FolderInfo ) {

            FolderInfo folderInfo = (FolderInfo)info;
            holder.poiDisplay.setVisibility(View.VISIBLE);
            // Cleared before setChecked, so binding a recycled row does not fire the previous
            // item's visibility listener with a stale folder id.
            holder.poiDisplay.setOnCheckedChangeListener(null);

            // In selection mode a folder row shows only the selection checkbox; otherwise it shows
            // the actions button and the visibility checkbox.
            if (selectionMode) {
                holder.poiActions.setVisibility(View.GONE);
                holder.poiDisplay.setVisibility(View.GONE);
                holder.selectionBtn.setVisibility(View.VISIBLE);
            } else {
                holder.poiActions.setVisibility(View.VISIBLE);
                holder.poiDisplay.setVisibility(View.VISIBLE);
                holder.selectionBtn.setVisibility(View.GONE);
            }

            holder.poiTitle.setText(folderInfo.title);
            // Folders have no date or distance, so the info grid is hidden and the folder icon is
            // tinted with the primary colour instead.
            holder.poiInfoLayout.setVisibility(View.GONE);
            holder.poiDisplay.setChecked(folderInfo.isVisible);
            holder.poiIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_folder_24px, null));
            holder.poiIcon.setBackgroundColor(Color.TRANSPARENT);
            holder.poiIcon.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null));
            holder.selectionBtn.setChecked(folderInfo.selected);

            holder.poiDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onFolderVisibilityChanged(folderInfo.id, isChecked);
                }
            });
        } else if ( info instanceof POIInfo )
        {
            POIInfo poiInfo = (POIInfo) info;
            // POI rows never show the visibility checkbox.
            holder.poiDisplay.setVisibility(View.GONE);

            if ( selectionMode ) {
                holder.poiActions.setVisibility(View.GONE);
                holder.selectionBtn.setVisibility(View.VISIBLE);
            }
            else {
                holder.poiActions.setVisibility(View.VISIBLE);
                holder.selectionBtn.setVisibility(View.GONE);
            }

            holder.poiInfoLayout.setVisibility(View.VISIBLE);

            holder.poiTitle.setText(poiInfo.poi.name);

            if ( poiInfo.poi.time != null )
                holder.poiDate.setText(Track.getDateTimeAsString(poiInfo.poi.time));

            double distance = computeDistance(poiInfo.poi.coords);
            // A NaN distance, meaning no reference point exists, is shown as empty text rather
            // than a number.
            holder.poiDistance.setText(Double.isNaN(distance) ? "" : Format.distance(context, (float) distance)) ;

            // The marker style is read from the database on each bind, so style changes appear on
            // the next rebind.
            MarkerStyle style = db.getPOIMarkerStyle(poiInfo.poi.id);

            IconDrawable drawable = new IconDrawable(context, style.icon) ;

            holder.poiIcon.setImageDrawable(drawable);
            holder.poiIcon.setBackground(null);

            // Clears the tint and background that a recycled folder row may have left on the icon.
            holder.poiIcon.clearColorFilter();

            holder.selectionBtn.setChecked(poiInfo.selected);


        }

    }

    /**
     * Item ids are the folder or POI ids, not positions.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).id ;
    }

    @Override
    public int getItemCount() {
        return items.size() ;
    }

    /**
     * Views are looked up once per holder and reused across every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder  {
        TextView poiTitle ;
        GridLayout poiInfoLayout ;
        TextView poiDistance ;
        TextView poiDate ;

        ImageView poiIcon ;
        Button poiActions ;
        CheckBox poiDisplay ;
        CheckBox selectionBtn ;

        public ViewHolder(final View itemView) {
            super(itemView);

            poiTitle = itemView.findViewById(R.id.poi_title) ;
            poiInfoLayout = itemView.findViewById(R.id.poi_info) ;
            poiDistance = (TextView) itemView.findViewById(R.id.poi_distance) ;
            poiDate = (TextView) itemView.findViewById(R.id.poi_date) ;
            poiIcon = itemView.findViewById(R.id.poi_icon) ;
            poiActions = itemView.findViewById(R.id.poi_actions_btn) ;
            poiDisplay = itemView.findViewById(R.id.poi_display_btn) ;
            selectionBtn = itemView.findViewById(R.id.poi_selected) ;

            poiActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than captured, because the holder is reused for
                    // different rows.
                    final int position = getBindingAdapterPosition();

                    POIListAdapter.this.setPosition(position);
                    ItemInfo info = items.get(position) ;
                    if ( info instanceof POIInfo )
                         listener.onShowPOIActions(items.get(position).id);
                    else
                        listener.onShowFolderActions(items.get(position).id);

                }
            });



            // Setup item selection
            selectionBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int pos = getBindingAdapterPosition();

                    ItemInfo selectedItem = items.get(pos);

                    // Writes the flag straight into the shared ItemInfo, so the selection queries
                    // see it without a rebind.
                    selectedItem.selected = isChecked;

                    listener.onPOISelectionChanged(selectedItem.id, isChecked);

                }
            });

        }


    }
}
