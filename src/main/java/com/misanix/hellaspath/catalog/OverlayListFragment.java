/*
 * Lists the overlays stored in OverlayDatabase and lets the user import, delete, rename and zoom
 * to them. loadData shows a spinner and asks OverlaysModel for the list, which arrives through the
 * list observer and fills the adapter. The add button opens a document picker, the picked URI goes
 * to importOverlay, and the import result shows a toast and reloads the list. Each row's action
 * button opens OverlayContextMenu on the child fragment manager; its result here either deletes,
 * zooms the MapActivity map or opens EditOverlayDialog, whose result renames the overlay in the
 * database and the adapter.
 */
package com.misanix.hellaspath.catalog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.misanix.hellaspath.Application;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.activities.MapActivity;
import com.misanix.hellaspath.databinding.ActivityOverlaysBinding;
import com.misanix.hellaspath.storage.OverlayDatabase;
import com.misanix.hellaspath.ui.VerticalSpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverlayListFragment extends Fragment {
    private static final String TAG = "OverlayListFragment";

    OverlaysModel model;
    ActivityOverlaysBinding binding;
    OverlayDatabase db;

    private OverlaysAdapter adapter;

    /**
     * Registered as a field initializer so it happens while the fragment is created, as
     * registerForActivityResult requires. A null URI means the picker was cancelled; no import
     * result will follow, so the spinner shown by the add button is hidden here.
     */
    private final ActivityResultLauncher<String []> filePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), (result) -> {
        if(result != null) {
            model.importOverlay(result);
        }
        else {
            binding.progressBar.setVisibility(View.GONE);
        }

    });

    /**
     * The spinner is hidden again by the list observer once the background load posts its data.
     */
    void loadData() {
        binding.progressBar.setVisibility(View.VISIBLE);
        model.load();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = ActivityOverlaysBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = OverlayDatabase.getInstance(Application.getContext());

        model = new ViewModelProvider(this).get(OverlaysModel.class);

        // Every import outcome reloads the list afterwards, so the spinner hidden here is shown
        // again until the new list arrives. Any result other than ERROR shows the success toast.
        model.getImportResult().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                Log.i(TAG, "model loaded");
                binding.progressBar.setVisibility(View.GONE);
                if(result == OverlaysModel.ImportResult.ERROR)
                    Toast.makeText(getActivity(), R.string.error_importing_overlay, Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getActivity(), R.string.overlay_imported, Toast.LENGTH_LONG).show();

                loadData();
            }

        });

        model.getList().observe(getViewLifecycleOwner(), new Observer<OverlaysModel.Overlays>() {
            @Override
            public void onChanged(OverlaysModel.Overlays overlays_ ) {
                // The adapter takes the model's list object itself, so later removals in the
                // adapter also change that list.
                adapter.populate(overlays_.data);
                binding.progressBar.setVisibility(View.GONE);
            }

        });

        binding.addOverlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                binding.progressBar.setVisibility(View.VISIBLE);
                // OpenDocument accepts several MIME types; these cover plain XML and both KML and
                // KMZ files.
                filePickerLauncher.launch(new String [] {
                        "text/xml", "application/xml", "application/vnd.google-earth.kml+xml", "application/vnd.google-earth.kmz"
                });
            }
        });

        binding.overlaysList.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        binding.overlaysList.setLayoutManager(llm);

        // Adds spacing between rows through the shared decoration class.
        VerticalSpaceItemDecoration decoration = new VerticalSpaceItemDecoration(4);
        binding.overlaysList.addItemDecoration(decoration);

        // The observers above use this adapter although it is created after them; that works
        // because in onViewCreated the view lifecycle is not yet started, so LiveData delivers
        // nothing until later.
        adapter = new OverlaysAdapter();

        // onChanged fires on notifyDataSetChanged, which only populate calls, so the empty-list
        // message is refreshed after each load; the item-level notifications from remove and
        // updateOverlay go to other callbacks that are not overridden here.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                binding.noDatabase.setVisibility(adapter.items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });

        binding.overlaysList.setAdapter(adapter);

        // The context menu is shown on this fragment's child manager, which is that menu's parent
        // manager, so its result lands on this listener.
        getChildFragmentManager().setFragmentResultListener(OverlayContextMenu.RESULT, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                long id = result.getLong(OverlayContextMenu.OVERLAY_ID);
                int id_action = result.getInt(OverlayContextMenu.ACTION_ID);

                // Action ids are the row view ids of the context menu layout.
                if(id_action == R.id.action_delete) {
                    db.removeOverlay(id);
                    adapter.remove(id);
                }
                else if(id_action == R.id.action_zoom_map) {
                    MapActivity activity = (MapActivity) getActivity();
                    OverlayDatabase.OverlayDesc o = adapter.getItem(id);

                    // getActivity is null when the fragment is detached, and getItem is null when
                    // the id is no longer in the adapter; either case skips the zoom.
                    if(activity != null && o != null) {
                        // The overlay is marked visible in the database before the map zooms to
                        // its bounding box.
                        db.setVisible(id, true);
                        activity.zoomToBoundingBox(o.box, false);
                    }
                }
                else if(id_action == R.id.action_edit) {
                    EditOverlayDialog dlg = EditOverlayDialog.newInstance(id);
                    dlg.show(getChildFragmentManager(), null);
                }
            }
        });

        // Receives the edit dialog's result from the child manager it was shown on, reading the id
        // and new name under the keys "id" and "name".
        getChildFragmentManager().setFragmentResultListener(EditOverlayDialog.RESULT, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                long id = result.getLong("id");
                String name = result.getString("name");

                // The database is renamed first, then the in-memory item, so the row shows the
                // stored name.
                db.renameOverlay(id, name);

                adapter.updateOverlay(id, name);
            }
        });

        loadData();

        // Gives the list side and bottom margins equal to the system bars, e.g. a 48 px navigation
        // bar yields a 48 px bottom margin; returning CONSUMED keeps the insets from reaching
        // child views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.overlaysList, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;

            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });

        ViewCompat.setOnApplyWindowInsetsListener(binding.addOverlayBtn, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            // Adds the bar height to the margin from the layout, e.g. a 16 px margin and a 48 px
            // bar give 64 px.
            mlp.bottomMargin += insets.bottom;

            v.setLayoutParams(mlp);

            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Keeps the rows both in display order and in a map from overlay id to item; populate rebuilds
     * the map, and remove updates both, so lookups by id match what is shown.
     */
    public class OverlaysAdapter extends RecyclerView.Adapter<OverlaysAdapter.ViewHolder> {
        List<OverlayDatabase.OverlayDesc> items = new ArrayList<>();
        Map<Long, OverlayDatabase.OverlayDesc> idToObj = new HashMap<>();

        /**
         * Finds the row position by locating the mapped object in the list; an unknown id or a
         * missing entry leaves the list untouched, otherwise the row is removed and the rows from
         * that position on are rebound.
         */
        public void remove(long id) {
            OverlayDatabase.OverlayDesc v = idToObj.get(id);
            if(v != null) {
                int ix = items.indexOf(v);
                if(ix != -1) {
                    items.remove(ix);
                    idToObj.remove(id);
                    notifyItemRemoved(ix);
                    notifyItemRangeChanged(ix, items.size());
                }
            }
        }

        public OverlayDatabase.OverlayDesc getItem(long id) {
            return idToObj.get(id);
        }

        /**
         * Changes the name on the shared object, which is the same instance held in the list, then
         * rebinds only that row.
         */
        public void updateOverlay(long id, String name) {
            OverlayDatabase.OverlayDesc v = idToObj.get(id);
            if(v != null) {
                v.name = name;
                int ix = items.indexOf(v);
                if(ix != -1 ) {
                    notifyItemChanged(ix);
                }
            }
        }

        /**
         * items becomes the given list itself, not a copy, and the map is rebuilt from it; if two
         * entries share an id, the later one wins in the map.
         */
        private void populate(List<OverlayDatabase.OverlayDesc> data) {
            items = data;
            idToObj.clear();
            for(OverlayDatabase.OverlayDesc obj: data)
                idToObj.put(obj.id, obj);
            notifyDataSetChanged();

        }

        // Create new views (invoked by the layout manager)
        @Override
        public OverlayListFragment.OverlaysAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                 int viewType) {
            // create a new view
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_overlay, parent, false);

            return new ViewHolder(view);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(OverlayListFragment.OverlaysAdapter.ViewHolder holder, int position) {

            // Visibility is only displayed here; the checkbox gets no listener in this adapter.
            OverlayDatabase.OverlayDesc desc = items.get(position);

            holder.title.setText(desc.name);
            holder.displayBtn.setChecked(desc.visible);
        }

        @Override
        public long getItemId(int position) {
            // Returns the database id of the overlay at that position.
            return items.get(position).id;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            CheckBox displayBtn;
            MaterialButton actions;

            public ViewHolder(final View view) {
                super(view);

                title = view.findViewById(R.id.title);
                actions = view.findViewById(R.id.actions);
                displayBtn = view.findViewById(R.id.display_btn);

                actions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // NO_POSITION is returned while the row is being removed or the adapter is
                        // updating, so the click is ignored instead of indexing a stale position.
                        int position = getAbsoluteAdapterPosition();
                        if(position == RecyclerView.NO_POSITION)
                            return;
                        OverlayDatabase.OverlayDesc o =  items.get(position);

                        OverlayContextMenu menu = OverlayContextMenu.newInstance(o.id);
                        // Shown on the child fragment manager so that its result reaches the
                        // listener registered in onViewCreated.
                        menu.show(getChildFragmentManager(), null);

                    }
                });

            }

        }

    }

}
