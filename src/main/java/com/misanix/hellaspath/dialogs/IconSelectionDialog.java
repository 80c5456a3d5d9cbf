/*
 * Shows a grid of the icons listed by IconDirectory, each loaded by Glide as an SVG
 * PictureDrawable. Tapping a cell reports that icon's id with this dialog's tag to the Listener
 * and closes the dialog. The icon id passed in the arguments is drawn with a grey background. The
 * nested IconLayoutManager works out the column count from the list's width once layout gives it a
 * size.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.storage.IconDirectory;
import com.misanix.hellaspath.model.svg.GlideApp;
import com.misanix.hellaspath.model.svg.SvgSoftwareLayerSetter;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;

public class IconSelectionDialog extends DialogFragment {


    static final String DIALOG_ARG_ICON_ID = "icon" ;

    public interface Listener {
        void onIconClicked(String tag, String clicked);
    }
    Listener listener = null ;

    IconLayoutManager gridLayoutManager ;
    IconAdapter iconAdapter ;
    RecyclerView iconListView ;
    IconDirectory iconDirectory ;
    /**
     * Built once in onCreate and reused by every bind, which only adds the icon URI to load.
     */
    RequestBuilder<PictureDrawable> iconRequest ;

    public static IconSelectionDialog newInstance(String icon) {
        IconSelectionDialog fragment = new IconSelectionDialog();
        Bundle args = new Bundle();
        args.putString(DIALOG_ARG_ICON_ID, icon);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconDirectory = IconDirectory.getInstance(getActivity()) ;
        // Requests are tied to this fragment's lifecycle. A failed load shows image_error, images
        // fade in, and SvgSoftwareLayerSetter is attached as the request listener.
        iconRequest = GlideApp.with(this).as(PictureDrawable.class)
                    .error(R.drawable.image_error)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new SvgSoftwareLayerSetter());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.marker_selection_dialog, container, false);

        return view ;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // If no icon id was given, selectedId is null and no cell matches it, so none is
        // highlighted.
        String iconUri = getArguments().getString(DIALOG_ARG_ICON_ID) ;

        iconListView = view.findViewById(R.id.marker_list_view);

        gridLayoutManager = new IconLayoutManager(getContext(), (int) Units.dpToPixels(getContext(), 48)) ;

        iconListView.setHasFixedSize(true);
        iconListView.setLayoutManager(gridLayoutManager);

        iconAdapter = new IconAdapter(getContext(), iconDirectory.getIconList(), iconUri) ;

        // set adapter
        iconListView.setAdapter(iconAdapter);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A target fragment takes priority over the activity, and it must implement Listener.
        Fragment parent = getTargetFragment();
        if (parent != null)
            this.listener = (Listener) parent;
        else
            this.listener = (Listener) context;

    }


    public class IconAdapter extends RecyclerView.Adapter<IconAdapter.ViewHolder> {
        private ArrayList<String> markers;
        private Context context ;
        private String selectedId ;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

            ImageView icon ;

            @Override
            public void onClick(View v) {


                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;

                // Without a listener the tap still closes the dialog but reports nothing.
                if ( listener != null ) {
                    String marker = markers.get(position) ;
                    listener.onIconClicked(getTag(), marker) ;
                }

                dismiss();
            }

            public ViewHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.icon);

                itemView.setOnClickListener(this);
            }
        }

        public IconAdapter(Context context, ArrayList<String> markers, String selected) {
            this.markers = markers;
            this.context = context;
            selectedId = selected ;
        }

        @Override
        public IconAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View contactView = inflater.inflate(R.layout.marker_list_item, parent, false);

            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;
        }

        // Involves populating data into the item through holder
        @Override
        public void onBindViewHolder(IconAdapter.ViewHolder holder, int position) {
            // Get the data model based on position
            String marker = markers.get(position);


            // The icon id is mapped to a URI through IconDirectory before Glide loads it into the
            // cell.
            iconRequest.load(iconDirectory.getIconUri(getContext(), marker)).into(holder.icon);
            // The else branch clears the background, so a recycled cell does not keep the
            // highlight of an earlier item.
            if ( marker.equals(selectedId) )
                holder.icon.setBackgroundColor(getResources().getColor(R.color.light_grey));
            else
                holder.icon.setBackground(null);


        }

        @Override
        public int getItemCount() {
            return markers.size();
        }

    }



    static class IconLayoutManager extends GridLayoutManager {

        private int iconSize ;

        IconLayoutManager(Context context, int iconSize) {

            // A span count of -1 means the column count has not been worked out yet;
            // onLayoutChildren replaces it once the width is known.
            super(context, -1, RecyclerView.VERTICAL, false) ;

            this.iconSize = iconSize ;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

            int w = getWidth();
            int h = getHeight();

            // The count is computed only on the first layout with a non-zero size. For example,
            // width 1080 with no padding and 144-pixel icons gives 7 columns; Math.max keeps at
            // least one column.
            if ( getSpanCount() == -1 && iconSize > 0 && w > 0 && h > 0) {

                int padding = getPaddingRight() + getPaddingLeft() ;

                setSpanCount(Math.max(1, (w - padding) / iconSize) );
            }

            super.onLayoutChildren(recycler, state) ;
        }
    }
}
