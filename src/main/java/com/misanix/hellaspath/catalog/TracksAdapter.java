/*
 * Builds and drives a RecyclerView list of track folders, optional group headers and tracks.
 * populateTrackList rebuilds the flat items list: folders come first, then tracks, either in the
 * given order or grouped into length, duration, distance or year bins with a header before each
 * bin. Each row keeps its selection flag in its ItemInfo, so the flag survives view recycling. The
 * view holders read selectionMode to swap the action and visibility controls for a selection
 * checkbox. All user actions are reported through a Listener that must be set before any row is
 * clicked or selected.
 */
package com.misanix.hellaspath.catalog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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

import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.Track;
import com.misanix.hellaspath.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TracksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Flat row model in display order, so adapter positions index straight into it. It mixes
     * FolderInfo, HeaderInfo and TrackInfo entries.
     */
    ArrayList<ItemInfo> items = new ArrayList<>() ;
    /**
     * Track rows keyed by track id, filled by addTrackToItems for lookup through getTrackInfoById.
     */
    HashMap<Long, TrackInfo> trackMap = new HashMap<>();
    HashMap<Long, FolderInfo> folderMap = new HashMap<>();
    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    static final int FOLDER_VIEW = 0, TRACK_VIEW = 1, HEADER_VIEW = 2 ;
    private Listener listener ;

    Context context ;
    /**
     * Read by both holders' update methods. Changing it does not notify the adapter, so the caller
     * has to trigger a rebind before visible rows switch controls.
     */
    boolean selectionMode = false ;

    TracksAdapter(Context context) {
        this.context = context ;
    }

    void setSelectionMode(boolean enabled) {
        selectionMode = enabled ;
    }

    void setListener(Listener l) {
        listener = l ;
    }

    /**
     * Set by the folder and track action buttons just before the listener is told, so the host can
     * later ask which row opened the action menu.
     */
    int position ;

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Common row state: the id given to the listener and returned by getItemId, plus the selection
     * flag that outlives recycled views.
     */
    public static class ItemInfo {
        ItemInfo(long id) {
            this.id = id ;
        }

        public boolean selected = false ;
        long id ;

        void setSelected(boolean s) {
            selected =s ;
        }
    }

    /**
     * Row for one track. It shares the id space of the Track it wraps.
     */
    static class TrackInfo extends ItemInfo {
        TrackInfo(Track tmd) {
            super(tmd.id);
            this.track = tmd ;

        }

        Track track  ;

    }

    /**
     * Folder row. isVisible feeds the display checkbox and title feeds the folder name.
     */
    static class FolderInfo extends ItemInfo {
        FolderInfo(long id, String text, boolean visible) {
            super(id) ;
            this.title = text ;
            this.isVisible = visible ;

        }

        boolean isVisible ;
        String title ;
    }

    /**
     * Group label row. It always has id -1, so id lookups never match a real item through it.
     */
    public static class HeaderInfo extends ItemInfo {
        HeaderInfo(String label) {
            super(-1) ;
            this.title = label ;
        }
        public String title ;
    }

    /**
     * Returns null when no folder with that id was added by populateTrackList.
     */
    FolderInfo getFolderInfoById(long id) {
        FolderInfo info = folderMap.get(id);
        return info != null ? info : null ;
    }

    /**
     * Scans for the first track row with the id. The instanceof check keeps a folder with the same
     * numeric id from matching. Only that row is redrawn, and the listener hears about the change.
     * Nothing happens if no row matches.
     */
    public void selectTrack(long id, boolean sel) {
        for(int i=0 ; i<items.size() ; i++) {
            ItemInfo info = items.get(i) ;
            if (info instanceof TrackInfo && info.id == id) {
                info.selected = sel ;
                notifyItemChanged(i);

                listener.onTrackSelectionChanged(id, sel);
                return;
            }
        }
    }

    /**
     * Same scan as selectTrack, but limited to folder rows, and no listener callback is made.
     */
    public void selectFolder(long id, boolean sel) {
        for(int i=0 ; i<items.size() ; i++) {
            ItemInfo info = items.get(i) ;
            if (info instanceof FolderInfo && info.id == id) {
                info.selected = sel ;
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Puts tracks into 5-unit bins in km or mi, capped at maxLength. Example, metric: a length of
     * 12300 gives 12.3, floor(12.3/5)*5 = 10, so bin 10. A length of 47000 gives 45, which is
     * capped to 40. The TreeMap keeps keys sorted, reversed when desc is set.
     */
    Map<Long, List<Track>> clusterByLength(List<Track> tracks, boolean desc) {

        Map<Long, List<Track>> clusters ;

        if (desc) clusters = new TreeMap<Long, List<Track>>(Collections.reverseOrder());
        else clusters = new TreeMap<>();

        AppPreferences prefs = AppPreferences.getInstance() ;

        for(Track tmd: tracks) {
            double len ;

            // The metric branch divides by 1000. The other branch multiplies by a constant
            // instead, matching the mi label used in populateTrackList.
            if ( prefs.mapDisplay.getDistanceUnits().equals("metric") )
                len = tmd.length/1000.0 ;
            else  len = tmd.length * 0.00062137119 ;

            // The divisor here is a literal 5, while the header text adds lengthStep. Changing one
            // without the other makes the labels disagree with the bins.
            int bin = (int)(Math.floor(len/5) * 5);
            if (bin >= maxLength)
                bin = (int) maxLength ;

            if (!clusters.containsKey((long) bin))
                clusters.put((long) bin, new ArrayList<>());
            clusters.get((long) bin).add(tmd);
        }
        return clusters ;
    }

    /**
     * Bins by whole hours up to maxDuration. Example: a duration of 5400 gives 1.5, so bin 1,
     * shown as "1 - 2 hours". A duration of 150000 gives about 41.7, which is capped to 40.
     */
    Map<Long, List<Track>> clusterByDuration(List<Track> tracks, boolean desc) {

        Map<Long, List<Track>> clusters ;

        if (desc) clusters = new TreeMap<Long, List<Track>>(Collections.reverseOrder());
        else clusters = new TreeMap<>();

        for(Track tmd: tracks) {

            // A track with no duration counts as 0 and lands in bin 0.
            double dur = tmd.duration != null ? tmd.duration/3600.0 : 0 ;

            int bin = (int) (Math.floor(dur/durationStep) * durationStep);
            if (bin >= maxDuration)
                bin = (int) maxDuration ;

            if (!clusters.containsKey((long) bin))
                clusters.put((long) bin, new ArrayList<>());
            clusters.get((long) bin).add(tmd);
        }

        return clusters ;
    }


    /**
     * Same unit conversion as clusterByLength, but with distanceStep-wide bins. Example: 73 km
     * gives floor(73/50)*50 = 50, so bin 50. 180 km is capped to 150.
     */
    Map<Long, List<Track>> clusterByDistance(List<Track> tracks, boolean desc) {

        Map<Long, List<Track>> clusters ;

        if (desc) clusters = new TreeMap<Long, List<Track>>(Collections.reverseOrder());
        else clusters = new TreeMap<>();

        AppPreferences prefs = AppPreferences.getInstance() ;

        for(Track tmd: tracks) {

            double dist ;

            if ( prefs.mapDisplay.getDistanceUnits().equals("metric") )
                dist = tmd.length/1000.0 ;
            else  dist = tmd.length * 0.00062137119 ;

            int bin = (int) (Math.floor(dist/distanceStep) * distanceStep);
            if (bin >= maxDistance)
                bin = (int) maxDistance;

            if (!clusters.containsKey((long) bin))
                clusters.put((long) bin, new ArrayList<>());
            clusters.get((long) bin).add(tmd);
        }

        return clusters ;
    }


    /**
     * Groups tracks by the calendar year of their start time, read in the device's default time
     * zone, so a track near midnight on New Year can fall into either year depending on the zone.
     */
    Map<Integer, List<Track>> clusterByYear(List<Track> tracks, boolean desc) {

        Map<Integer, List<Track>> clusters ;

        if (desc) clusters = new TreeMap<Integer, List<Track>>(Collections.reverseOrder());
        else clusters = new TreeMap<>();

        for(Track tmd: tracks) {

            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(tmd.time);

            int cur_year = now.get(Calendar.YEAR);

            if (!clusters.containsKey(cur_year))
                clusters.put(cur_year, new ArrayList<>());
            clusters.get(cur_year).add(tmd);
        }

        return clusters ;
    }

    /**
     * Keys are Calendar.MONTH values, which are zero-based (0 is January). Tracks from different
     * years share a key when the month matches.
     */
    Map<Integer, List<Track>> clusterByMonth(List<Track> tracks, boolean desc) {

        Map<Integer, List<Track>> clusters ;

        if (desc) clusters = new TreeMap<Integer, List<Track>>(Collections.reverseOrder());
        else clusters = new TreeMap<>();

        for(Track tmd: tracks) {

            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(tmd.time);

            int cur_month = now.get(Calendar.MONTH);

            if (!clusters.containsKey(cur_month))
                clusters.put(cur_month, new ArrayList<>());
            clusters.get(cur_month).add(tmd);
        }

        return clusters ;
    }


    /**
     * Step and cap pairs for the bins. The header builders in populateTrackList use the same
     * constants to print ranges and the "> cap" label for the last bin.
     */
    private static final long durationStep = 1;
    private static final long maxDuration = 40 ;

    private static final long lengthStep = 5 ;
    private static final long maxLength = 40 ;

    private static final long distanceStep = 50 ;
    private static final long maxDistance = 150 ;

    /**
     * Wraps one track as a row and registers it in trackMap. The row starts selected only when
     * expandFolders is true and the track's id equals expandFolderId.
     */
    private void addTrackToItems(Track tmd, boolean expandFolders, long expandFolderId) {

        TrackInfo ti = new TrackInfo(tmd) ;

        if ( (ti.id == expandFolderId) && expandFolders )
            ti.setSelected(true);

        trackMap.put(tmd.id, ti) ;
        items.add(ti);

    }

    /**
     * Rebuilds the whole list from the given folders and tracks, then redraws everything. Folder
     * rows always come first and are never grouped. The track layout comes from the sort options
     * saved in preferences. expandFolderId preselects a folder when expandFolders is false, and a
     * track when it is true.
     */
    void populateTrackList(ArrayList<Track> tracks, ArrayList<Folder> folders, boolean expandFolders, long expandFolderId) {

        // folderMap is not cleared here. Entries from earlier calls remain, and this call
        // overwrites them by id.
        items.clear(); trackMap.clear();

        for(Folder fmd: folders) {
            FolderInfo fi = new FolderInfo(fmd.id, fmd.name, fmd.visible) ;

            // When expandFolders is false, the folder whose id equals expandFolderId starts out
            // selected.
            if ( (fi.id == expandFolderId) && !expandFolders )
                fi.setSelected(true);

            folderMap.put(fmd.id, fi) ;

            items.add(fi) ;
        }

        String distanceLabel ;
        AppPreferences prefs = AppPreferences.getInstance() ;

        // The unit suffix must match the unit chosen inside clusterByLength and clusterByDistance,
        // which read the same preference.
        if ( prefs.mapDisplay.getDistanceUnits().equals("metric") )
            distanceLabel = context.getString(R.string.distance_display_km);
        else distanceLabel = context.getString(R.string.distance_display_mi);

        // Grouping happens only when groupItems is set and sortBy is one of the four handled
        // values. Any other case falls through to the flat list.
        TrackSortOptions options = TrackSortOptions.readFromPreferences(Application.prefs()) ;

        // sortBy: 1 = date, 2 = duration, 3 = length, 4 = distance; sortOrder 1 = descending
        if (options.groupItems && options.sortBy == TrackSortOptions.SORT_BY_LENGTH ) {

            Map<Long, List<Track>> clusters = clusterByLength(tracks, options.sortOrder == TrackSortOptions.SORT_ORDER_DESC) ;

            for(Map.Entry<Long, List<Track>> clu: clusters.entrySet()) {
                String str ;
                long bin = clu.getKey() ;

                // Only the capped top bin can reach maxLength. Example: bin 40 prints "> 40" plus
                // the label, while bin 10 prints "10 - 15" plus the label.
                if (bin >= maxLength)
                    str = "> " + bin + distanceLabel ;
                else str = bin + " - " + (bin + lengthStep) + distanceLabel ;

                items.add(new HeaderInfo(str));

                for(Track tmd: clu.getValue()) {
                    addTrackToItems(tmd, expandFolders, expandFolderId);
                }
            }
        } else  if (options.groupItems && options.sortBy == TrackSortOptions.SORT_BY_DURATION ) {

            Map<Long, List<Track>> clusters = clusterByDuration(tracks, options.sortOrder == TrackSortOptions.SORT_ORDER_DESC) ;

            for(Map.Entry<Long, List<Track>> clu: clusters.entrySet()) {
                String str ;
                long bin = clu.getKey() ;

                // Example: bin 3 gives "3 - 4 hours", and a capped bin gives "> 40" followed
                // directly by the hours text, with no space.
                if (bin >= maxDuration)
                    str = "> " + bin + context.getString(R.string.hours);
                else str = bin + " - " + (bin + durationStep) + " " + context.getString(R.string.hours);

                items.add(new HeaderInfo(str));

                for(Track tmd: clu.getValue()) {
                    addTrackToItems(tmd, expandFolders, expandFolderId);
                }
            }
        } else  if (options.groupItems && options.sortBy == TrackSortOptions.SORT_BY_DISTANCE ) {

            Map<Long, List<Track>> clusters = clusterByDistance(tracks, options.sortOrder == TrackSortOptions.SORT_ORDER_DESC) ;

            for(Map.Entry<Long, List<Track>> clu: clusters.entrySet()) {
                String str ;
                long bin = clu.getKey() ;

                // Example: bin 50 gives "50 - 100 km" and bin 150 gives "> 150 km", both built
                // from distanceStep and maxDistance.
                if (bin >= maxDistance)
                    str = "> " + bin + distanceLabel;
                else str = bin + " - " + (bin + distanceStep) + " " + distanceLabel;

                items.add(new HeaderInfo(str));

                for(Track tmd: clu.getValue()) {
                    addTrackToItems(tmd, expandFolders, expandFolderId);
                }
            }
        } else if (options.groupItems && options.sortBy == TrackSortOptions.SORT_BY_DATE ) {

            // Date grouping uses clusterByYear only, so each header is a four-digit year. The
            // local variable items below hides the field, which is why the header is added through
            // this.items.
            Map<Integer, List<Track>> clusters = clusterByYear(tracks, options.sortOrder == TrackSortOptions.SORT_ORDER_DESC) ;

            for(Map.Entry<Integer, List<Track>> clu: clusters.entrySet()) {
                int year = clu.getKey() ;
                List<Track> items = clu.getValue() ;

                this.items.add(new HeaderInfo(String.valueOf(year)));

                for(Track tmd: items) {
                    addTrackToItems(tmd, expandFolders, expandFolderId);
                }
            }

        }
        else {
            // Ungrouped tracks keep the order of the list passed in and get no headers.
            for (Track tmd : tracks) {
                addTrackToItems(tmd, expandFolders, expandFolderId);
            }
        }

        // A full refresh is needed because row count, types and positions can all change.
        notifyDataSetChanged();
    }

    // select all items or unselect if all selected

    boolean toggleAll() {
        // Walks every row, headers included. It marks each unselected row and notes that not all
        // were already selected. Only when nothing needed marking does the second pass clear every
        // row. Example: rows A (selected) and B (not) become both selected. Calling it again
        // clears both. It always returns true.
        boolean allSelected = true ;
        for(int i=0 ; i<items.size() ; i++) {
            if ( !items.get(i).selected ) {
                items.get(i).setSelected(true) ;
                allSelected = false ;
            }
        }

        if ( allSelected) {
            for(int i=0 ; i<items.size() ; i++) {
                items.get(i).setSelected(false) ;
            }
        }

        notifyDataSetChanged();

        return true ;
    }

    /**
     * Counts every selected row, headers included, since toggleAll can select headers too.
     */
    int getSelectedCount() {
        int count = 0 ;
        for(int i=0 ; i<items.size() ; i++) {
            ItemInfo info = items.get(i);
            if ( info.selected ) count++ ;
        }
        return count ;
    }

    /**
     * Ids of all selected rows in display order. It can hold -1 for selected headers, and a folder
     * and a track may share an id.
     */
    public ArrayList<Long> getSelectedItems() {
        ArrayList<Long> selected = new ArrayList<>() ;
        for(int i=0 ; i<items.size() ; i++) {
            ItemInfo info = items.get(i);
            if ( info.selected )  selected.add(info.id) ;
        }
        return selected;
    }

    /**
     * Only selected track rows are counted, which filters out folders and headers.
     */
    public ArrayList<Long> getSelectedTracks() {
        ArrayList<Long> selected = new ArrayList<>() ;
        for(int i=0 ; i<items.size() ; i++) {
            ItemInfo info = items.get(i);
            if ( info.selected && info instanceof TrackInfo) {
                selected.add(info.id);
            }
        }
        return selected;
    }

    public ArrayList<Long> getSelectedFolders() {
        ArrayList<Long> selected = new ArrayList<>() ;
        for(int i=0 ; i<items.size() ; i++) {
            ItemInfo info = items.get(i);
            if ( info.selected && info instanceof FolderInfo) {
                selected.add(info.id);
            }
        }
        return selected;
    }


    /**
     * Inflates the layout for the view type and wires row clicks once per holder. The position is
     * read inside each click, so a recycled holder reports the row it shows at that moment.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view ;
        RecyclerView.ViewHolder holder ;
        if ( viewType == FOLDER_VIEW) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_tracks_folder, parent, false);

            holder = new FolderViewHolder(view) ;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // The cast holds because only folder rows get FOLDER_VIEW holders.
                    FolderInfo folderItem = (FolderInfo) items.get(position);

                    listener.onFolderClicked(folderItem);
                }
            });
        }
        else if (viewType == TRACK_VIEW) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_track, parent, false);

            holder = new TrackViewHolder(view) ;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = holder.getAbsoluteAdapterPosition() ;
                    TrackInfo trackItem = (TrackInfo) items.get(position) ;

                    listener.onTrackClicked(trackItem);
                }
            });
        } else {

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_header, parent, false);

            holder = new HeaderViewHolder(view) ;
        }

        // Every row type, headers included, reports long presses by adapter position, so the
        // listener gets -1 for a header only if it looks the row up itself.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAbsoluteAdapterPosition();
                // A long press delivered to a Button is not consumed and is left to the button.
                if (v instanceof Button)
                    return false ;

                listener.onLongClick(position);

                return true ;
            }
        });

        return holder ;
    }

    /**
     * Callbacks for row clicks, the per-row action buttons, long presses, selection checkboxes and
     * visibility checkboxes. Ids are folder or track ids, not positions, except in onLongClick.
     */
    public interface Listener {
        void onFolderClicked(FolderInfo pos) ;
        void onTrackClicked(TrackInfo id) ;
        void onShowTrackActions(long track_id) ;
        void onShowFolderActions(long folder_id) ;
        void onLongClick(int position) ;
        void onTrackSelectionChanged(long track_id, boolean selected) ;
        void onTrackVisibilityChanged(long track_id, boolean visible) ;
        void onFolderSelectionChanged(long folder_id, boolean selected) ;
        void onFolderVisibilityChanged(long folder_id, boolean visible) ;
    }

    @Override
    public int getItemViewType(int position) {
        ItemInfo item = getItem(position);

        if ( item instanceof FolderInfo) {
            return FOLDER_VIEW;
        } else if ( item instanceof TrackInfo) {
            return TRACK_VIEW;
        } else if ( item instanceof HeaderInfo) {
            return HEADER_VIEW ;
        }
        return -1 ;
    }

    /**
     * Dispatches by the holder's view type. A header only needs its text set, while folders and
     * tracks rebuild all their controls in update.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        int viewType = holder.getItemViewType() ;
        final ItemInfo item = items.get(position) ;

        if ( viewType == FOLDER_VIEW ) {
            FolderViewHolder viewHolder = (FolderViewHolder)holder ;
            viewHolder.update((FolderInfo) item);
        } else if ( viewType == TRACK_VIEW ) {
            TrackViewHolder viewHolder = (TrackViewHolder)holder ;
            viewHolder.update((TrackInfo) item);
        } else {
            HeaderViewHolder viewHolder = (HeaderViewHolder)holder ;

            viewHolder.title.setText(((HeaderInfo)item).title);
        }

    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView title ;
        public HeaderViewHolder(View v) {
            super(v);

            title = v.findViewById(R.id.title);
        }
    }

    /**
     * Inner class so it can read the adapter's items, listener, selectionMode and context.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {

        TextView folderTitle ;
        ImageView folderIcon ;
        CheckBox folderDisplay ;
        CheckBox selectionBtn ;
        Button folderActions ;


        public FolderViewHolder(final View view) {
            super(view);

            folderTitle = (TextView) view.findViewById(R.id.folder_title);
            folderIcon = (ImageView) view.findViewById(R.id.folder_icon);
            folderDisplay = (CheckBox) view.findViewById(R.id.folder_display_btn);
            folderActions = (Button) view.findViewById(R.id.folder_actions_btn) ;
            selectionBtn = (CheckBox) view.findViewById(R.id.folder_select_btn);

            // Finds the row at click time and stores it in the adapter's position before asking
            // the host to show folder actions.
            folderActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getBindingAdapterPosition();
                    setPosition(position) ;
                    ItemInfo fInfo = items.get(position);

                    listener.onShowFolderActions(fInfo.id);
                }
            });


            // Set once per holder, so it acts on whatever row the holder is bound to. It writes
            // the flag into the model before reporting, so a rebind shows the same state.
            selectionBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = getBindingAdapterPosition();
                    ItemInfo fInfo = items.get(position);
                    fInfo.selected = isChecked ;
                    listener.onFolderSelectionChanged(fInfo.id, isChecked);
                }
            });


        }

        /**
         * Rebinds one folder row. In selection mode only the selection checkbox shows, and
         * otherwise the actions button and visibility checkbox show.
         */
        public void update(final FolderInfo info) {

            // Detached first so that setChecked below, while showing this folder's state, does not
            // report a visibility change for it.
            folderDisplay.setOnCheckedChangeListener(null);

            folderIcon.setVisibility(View.VISIBLE);
            if (selectionMode) {
                folderActions.setVisibility(View.GONE);
                folderDisplay.setVisibility(View.GONE);
                selectionBtn.setVisibility(View.VISIBLE);
            }
            else {
                folderActions.setVisibility(View.VISIBLE);
                folderDisplay.setVisibility(View.VISIBLE);
                selectionBtn.setVisibility(View.GONE);
            }

            folderTitle.setText(info.title);
            folderDisplay.setChecked(info.isVisible);
            selectionBtn.setChecked(info.selected);
            folderIcon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_folder_24px, null));
            folderIcon.setBackgroundColor(Color.TRANSPARENT);
            folderIcon.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null));

            // Re-attached after setChecked. It captures this row's info, so later taps report the
            // folder now shown.
            folderDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onFolderVisibilityChanged(info.id, isChecked);
                }
            });

        }

    }

    /**
     * Track row holder, also an inner class for access to the adapter state.
     */
    class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView trackTitle, trackDate, trackDuration, trackLength, trackVisibility ;
        ImageView trackIcon, trackPreview ;
        GridLayout trackInfoLayout ;
        CheckBox trackDisplay ;
        Button trackActions ;
        CheckBox selectionBtn ;

        public TrackViewHolder(final View view) {
            super(view);

            trackTitle = (TextView) view.findViewById(R.id.track_title);
            trackInfoLayout = view.findViewById(R.id.track_info);
            trackDate = (TextView) view.findViewById(R.id.track_date);
            trackLength = (TextView) view.findViewById(R.id.track_length);
            trackDuration = (TextView) view.findViewById(R.id.track_duration);
            trackVisibility = view.findViewById(R.id.track_visibility);
            trackIcon = (ImageView) view.findViewById(R.id.track_icon);
            trackPreview = view.findViewById(R.id.track_preview);
            trackDisplay = (CheckBox) view.findViewById(R.id.track_display_btn);
            trackActions = (Button) view.findViewById(R.id.track_actions_btn) ;
            selectionBtn = (CheckBox) view.findViewById(R.id.track_selected);

            // Reads the position at click time, records it, and passes the row's id to the host.
            trackActions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getBindingAdapterPosition();
                    setPosition(position) ;
                    listener.onShowTrackActions(items.get(position).id);
                }
            });


            // Keeps the model's selection flag in step with the checkbox, then reports the change
            // to the listener.
            selectionBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = getBindingAdapterPosition();
                    ItemInfo info = items.get(position);
                    info.selected = isChecked ;
                    listener.onTrackSelectionChanged(info.id, isChecked);
                }
            });

        }

        /**
         * Rebinds one track row: the controls for the current mode, then name, date, duration,
         * length, visibility, selection state and preview image.
         */
        public void update(final TrackInfo info) {
            trackIcon.setVisibility(View.GONE);
            trackPreview.setVisibility(View.VISIBLE);
            
            if (selectionMode) {
                trackActions.setVisibility(View.GONE);
                trackDisplay.setVisibility(View.GONE);
                selectionBtn.setVisibility(View.VISIBLE);
            }
            else {
                trackActions.setVisibility(View.VISIBLE);
                trackDisplay.setVisibility(View.VISIBLE);
                selectionBtn.setVisibility(View.GONE);
            }

            trackInfoLayout.setVisibility(View.VISIBLE);

            trackTitle.setText(info.track.name);

            trackDate.setText(Track.getDateTimeAsString(info.track.time));

            // A null duration shows the empty duration label instead of a formatted value.
            if ( info.track.duration != null )
                trackDuration.setText(context.getResources().getString(R.string.duration_label, Track.getDurationAsString(info.track.duration)));
            else
                trackDuration.setText(context.getResources().getString(R.string.duration_label_empty));

            trackLength.setText(context.getResources().getString(R.string.length_label, Track.getLengthAsString((info.track.length))));

            // The listener is removed before setting the checked state, so rebinding does not send
            // onTrackVisibilityChanged for a state the user did not change.
            trackDisplay.setOnCheckedChangeListener(null);
            trackDisplay.setChecked(info.track.visible);

            trackDisplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    listener.onTrackVisibilityChanged(info.track.id, isChecked);
                }
            });

            // selectionBtn keeps its constructor listener, so this setChecked can call it. That
            // listener writes back the same flag it was given.
            selectionBtn.setChecked(info.selected);

            trackIcon.setVisibility(View.GONE);
            trackPreview.setVisibility(View.VISIBLE);

            // A track with an icon bitmap shows it on a light gray background with no tint.
            // Otherwise a generic route drawable is shown, tinted with the primary colour.
            if ( info.track.icon != null ) {
                trackPreview.setBackgroundColor(Color.LTGRAY);
                trackPreview.setImageDrawable(new BitmapDrawable(context.getResources(), info.track.icon)) ;
                trackPreview.clearColorFilter();
            }
            else {
                trackPreview.setBackgroundColor(Color.TRANSPARENT);
                trackPreview.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_route, null));
                trackPreview.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null));
            }

        }

    }

    /**
     * Returns the model id, which is -1 for every header.
     */
    @Override
    public long getItemId(int position) {

        return items.get(position).id ;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    ItemInfo getItem(int position) {
        return items.get(position) ;
    }

    /**
     * Returns null when the id was never added by addTrackToItems.
     */
    TrackInfo getTrackInfoById(long id) {
        TrackInfo info = trackMap.get(id);
        return info != null ? info : null ;
    }

    /**
     * Removes rows whose id matches, whatever their type. It does not notify the adapter or touch
     * trackMap, so the caller has to refresh the view.
     */
    void removeTrack(long id) {
        for(int i=0 ; i<items.size() ; i++)
            if ( items.get(i).id == id )
                items.remove(i);
    }

}
