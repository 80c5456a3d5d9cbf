/*
 * A dialog that shows a grid of marker icons from MarkerDirectoryOld and highlights the one whose
 * id was passed to newInstance. When the user taps an icon it reports that marker to a Listener
 * and closes itself. The calls must run in order: onAttach resolves the listener, onCreate fetches
 * the marker directory, and onViewCreated builds the grid from that directory and the stored id.
 * The inner adapter and view holder use the dialog's listener, tag and dismiss directly.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.MarkerDirectoryOld;
import com.misanix.hellaspath.model.MarkerOld;
import com.misanix.hellaspath.ui.IconLayoutManager;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;

public class MarkerSelectionDialog extends DialogFragment {

    RecyclerView markerListView;
    IconLayoutManager gridLayoutManager;
    MarkerAdapter markerAdapter;

    /**
     * Fetched in onCreate and read in onViewCreated, which runs later, so it is set by the time
     * the adapter is built.
     */
    MarkerDirectoryOld markerDirectory;

    static final String DIALOG_ARG_MARKER_ID = "marker";

    /**
     * Assigned in onAttach from the target fragment, or from the host context when there is no
     * target. If that object does not implement Listener, the cast throws ClassCastException.
     */
    Listener listener = null;

    public interface Listener {
        /**
         * The tag is this dialog's fragment tag, so a host that shows several of these dialogs can
         * tell which one answered.
         */
        void onMarkerClicked(String tag, MarkerOld marker);
    }

    /**
     * The selected id is kept in the arguments so it survives the fragment being recreated.
     */
    public static MarkerSelectionDialog newInstance(int selectedMarkerId)
    {
        MarkerSelectionDialog dialog = new MarkerSelectionDialog();
        Bundle arguments = new Bundle() ;
        arguments.putInt(DIALOG_ARG_MARKER_ID, selectedMarkerId);
        dialog.setArguments(arguments);
        return dialog ;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        markerDirectory = MarkerDirectoryOld.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.marker_selection_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        Bundle arg = getArguments();
        // The literal "marker" is the same key that DIALOG_ARG_MARKER_ID holds.
        int selectedMarkerId = arg.getInt("marker");

        markerListView = (RecyclerView) view.findViewById(R.id.marker_list_view);

        // Each grid cell is given a size of 48 dp, converted to pixels for this screen.
        gridLayoutManager = new IconLayoutManager(getContext(), (int)Units.dpToPixels(getContext(), 48));
        // Changes to the items do not change the RecyclerView's own size, so it can skip relayout
        // when they change.
        markerListView.setHasFixedSize(true);
        markerListView.setLayoutManager(gridLayoutManager);

        // The adapter keeps the list object that the directory returns; this constructor does not
        // copy it.
        markerAdapter =  new MarkerAdapter(getContext(), markerDirectory.getMarkerList(), selectedMarkerId);

        markerListView.setAdapter(markerAdapter);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null)
            listener = (Listener) targetFragment;
        else
            listener = (Listener) context;
    }


    /**
     * Non-static, so the view holders can reach the dialog's listener, tag, resources and dismiss.
     */
    public class MarkerAdapter extends RecyclerView.Adapter<MarkerAdapter.ViewHolder> {

        private ArrayList<MarkerOld> markers;
        private Context context;
        private int selectedId;

        public MarkerAdapter(Context context, ArrayList<MarkerOld> markers, int selectedId) {
            this.context = context;
            this.markers = markers;
            this.selectedId = selectedId;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.marker_list_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MarkerAdapter.ViewHolder holder, int position) {
            MarkerOld marker = markers.get(position);
            holder.icon.setImageDrawable(marker.getDrawable(context));
            holder.icon.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Only the marker whose id equals the passed id gets the grey background. Every other
            // marker is set to transparent so that a recycled holder does not keep an earlier
            // highlight.
            if ( marker.id == selectedId)
                holder.icon.setBackgroundColor(getResources().getColor(R.color.light_grey));
            else
                holder.icon.setBackgroundColor(Color.TRANSPARENT);

        }

        @Override
        public int getItemCount() {
            return markers.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView icon;

            public ViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.icon);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int pos = getAdapterPosition();
                // The position is NO_POSITION when the item was removed or a layout is pending,
                // and the tap is then ignored.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // Fire the listener callback
                if (listener != null) {
                    MarkerOld marker = markers.get(pos);
                    // getTag here is the dialog's fragment tag, not the item view's tag.
                    listener.onMarkerClicked(getTag(), marker);
                }

                // The dialog closes on every tap that reaches this line, whether or not there is a
                // listener.
                MarkerSelectionDialog.this.dismiss();
            }
        }

    }
}
