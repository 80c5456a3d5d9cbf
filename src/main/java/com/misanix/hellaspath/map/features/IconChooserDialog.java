/*
 * Shows a dialog where the user picks a map icon and its style: a chip row selects an icon
 * category, a grid lists that category's icons drawn in the current style, a spinner sets the
 * shield shape, and two buttons open colour pickers for the front and back colours. All controls
 * edit one shared IconStyle, currentStyle, which is rebuilt from the JSON in the fragment
 * arguments each time the dialog is created. Spinner and colour changes go through onStyleChanged
 * to refresh the grid and buttons. OK hands currentStyle and the dialog's tag to the Listener
 * found in onAttach, and Cancel only dismisses. The last chosen category is kept in default shared
 * preferences.
 */
package com.misanix.hellaspath.map.features;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.ui.ColorButton;
import com.misanix.hellaspath.ui.ColorPickerDialog;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.IconLayoutManager;
import com.misanix.hellaspath.ui.IconManager;
import com.misanix.hellaspath.utils.Units;

import java.lang.reflect.Field;
import java.util.List;

public class IconChooserDialog extends DialogFragment implements ColorPickerDialog.OnColorChangedListener
{
    /**
     * Argument key under which newInstance stores the starting style as JSON.
     */
    static final String DIALOG_ARG_ICON_STYLE = "icon";

    /**
     * Storing the style as a JSON string in the arguments bundle lets the framework restore it
     * when the fragment is recreated; the dialog keeps no reference to the passed object.
     */
    public static IconChooserDialog newInstance(IconStyle iconStyle  ) {
        IconChooserDialog dialog = new IconChooserDialog();
        Bundle args = new Bundle();
        args.putString(DIALOG_ARG_ICON_STYLE, iconStyle.toJSON());
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Preference key holding the tag of the last category chip the user checked; it is read to
     * choose the category shown when the dialog opens.
     */
    public static final String KEY_SELECTED_ICON_CATEGORY = "selected_icon_category";
    private ChipGroup categoriesView;
    RecyclerView iconListView;
    IconAdapter iconAdapter;
    private List<String> categoriesList;
    IconLayoutManager gridLayoutManager;
    /**
     * View id of the checked chip, compared in the chip listener so that re-checking the same chip
     * does not reload the grid.
     */
    int currentGroupId;
    String currentCategory;
    SharedPreferences prefs;
    /**
     * The style being edited, shared by the grid, spinner, colour callbacks and the OK button.
     */
    IconStyle currentStyle;

    /**
     * Receives the final style; set in onAttach from the target fragment or the host context.
     */
    Listener listener = null;
    ColorButton iconFrontColorBtn, iconBackColorBtn;
    LinearLayout iconBackColorLayout;
    IconManager iconManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here so that the adapter and the chip loop can use it during onCreateDialog.
        iconManager = IconManager.getInstance(getActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial );
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.icon_chooser_dialog,null );



        // Requires creation through newInstance: without arguments, getArguments() returns null
        // and this line throws.
        currentStyle = IconStyle.parseJson(getArguments().getString(DIALOG_ARG_ICON_STYLE));

        iconListView = content.findViewById(R.id.marker_list_view);
        iconFrontColorBtn = content.findViewById(R.id.fg_color_button);
        iconBackColorBtn = content.findViewById(R.id.bg_color_button);
        iconBackColorLayout = content.findViewById(R.id.bg_color_layout);

        categoriesView = content.findViewById(R.id.categories);

        gridLayoutManager = new IconLayoutManager(getContext(), (int)Units.dpToPixels(getContext(), 48));

        iconListView.setHasFixedSize(true);
        iconListView.setLayoutManager(gridLayoutManager);
        categoriesList = iconManager.getCategories();

        iconAdapter = new IconAdapter(getContext(), currentStyle.id);

        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Falls back to the "sport" category when no choice has been saved.
        String defCat = prefs.getString(KEY_SELECTED_ICON_CATEGORY, "sport");
        iconAdapter.loadCategory(defCat);
        iconListView.setAdapter(iconAdapter);



        // Registered before the chips are added. Checking a different chip swaps the grid's icon
        // list to that chip's tag, which is the category name, and saves it as the new default.
        // Only the first checked id is read.
        categoriesView.setOnCheckedStateChangeListener(new ChipGroup.OnCheckedStateChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull ChipGroup group, @NonNull List<Integer> checkedIds) {
                int id = checkedIds.get(0);
                // The loop below records the pre-checked chip's id in currentGroupId, so a
                // callback for that chip does nothing here and the default category is not loaded
                // twice.
                if (id != currentGroupId) {
                    group.check(id);
                    Chip chip = group.findViewById(id);
                    currentCategory = (String) chip.getTag();
                    currentGroupId = id;
                    iconAdapter.loadCategory(currentCategory);
                    prefs.edit().putString(KEY_SELECTED_ICON_CATEGORY, currentCategory).apply();
                }
            }
        });

        // Adds one chip per category from IconManager, in list order, each with a freshly
        // generated view id so the listener can find it again.
        for(String category: categoriesList) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.category_chip_view, categoriesView, false);
            chip.setId(View.generateViewId());

            String stringId = null;
            try {
                // The label comes from a string resource named by convention: category "sport"
                // looks up R.string.poi_category_sport through reflection. If no such field
                // exists, the chip gets null text.
                Field field = R.string.class.getField("poi_category_" + category);
                int id = field.getInt(null);
                stringId = getString(id);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                stringId = null;
            }

            chip.setText(stringId);
            chip.setTag(category);
            chip.setCloseIconVisible(false);

            // Pre-checks the chip for the saved category; if that category is not in the list, no
            // chip starts checked.
            if(category.equals(defCat)){
                chip.setChecked(true);
                currentGroupId = chip.getId();
                currentCategory = category;
            }


            categoriesView.addView(chip);
        }



        Spinner spinner = (Spinner) content.findViewById(R.id.spinner);

        // The spinner position is stored directly as currentStyle.shield, so the order of the
        // items below fixes the shield values: 0 no shield, 1 square, 2 circle, 3 pin.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Here you get the current selected item

                currentStyle.shield = pos;
                onStyleChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        String [] items = {getString(R.string.no_shield), getString(R.string.square), getString(R.string.circle), getString(R.string.pin)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);



        spinner.setAdapter(adapter);
        // currentStyle.shield must be within 0..3 to match an entry of items.
        spinner.setSelection(currentStyle.shield);

         // Each colour button opens a ColorPickerDialog targeted at this fragment, shown with the
         // tag "front" or "back"; onColorChanged receives the picked colour.
         iconFrontColorBtn.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  ColorPickerDialog cdd = ColorPickerDialog.newInstance();
                  cdd.setTargetFragment(IconChooserDialog.this, 0);
                  cdd.show(getParentFragmentManager(), "front");
              }
          });

        iconBackColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialog cdd = ColorPickerDialog.newInstance();
                cdd.setTargetFragment(IconChooserDialog.this, 0);
                cdd.show(getParentFragmentManager(), "back");
            }
        });


        builder.setTitle(R.string.select_icon);

        // Passes getTag(), the tag this dialog was shown under, so a host with several such
        // dialogs can tell the results apart. Nothing is reported when no listener is set.
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(listener != null)
                    listener.onIconSelected(getTag(), currentStyle);

            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(content);


        // Runs once before the dialog exists so that the colour buttons and the back-colour row
        // reflect the starting style.
        onStyleChanged();

        return builder.create();
    }

    @Override
    public void onColorChanged(String target, int color) {
        if ( target.equals("front")  )
            currentStyle.colorFront.clr = color;
        else
            currentStyle.colorBack.clr = color;

        onStyleChanged();
    }

    /**
     * Redraws every grid cell, since each preview uses the current colours and shield. It then
     * updates both buttons and hides the back-colour row when the style has no shield.
     */
    void onStyleChanged() {

        iconAdapter.notifyDataSetChanged();
        iconFrontColorBtn.setColor(currentStyle.colorFront.clr);
        iconBackColorBtn.setColor(currentStyle.colorBack.clr);
        iconBackColorLayout.setVisibility( currentStyle.shield == IconStyle.SHIELD_NONE ? View.GONE : View.VISIBLE );
    }



    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // A target fragment takes precedence over the host context. The cast throws
        // ClassCastException if the chosen object does not implement Listener.
        Fragment parent = getTargetFragment();
        if (parent != null)
            listener = (Listener) parent;
        else
            listener = (Listener) context;
    }

    public interface Listener {
        void onIconSelected(String tag, IconStyle style);
    }

    /**
     * Lists the icon ids of one category and draws each one in currentStyle; a tap changes
     * currentStyle.id.
     */
    public class IconAdapter extends RecyclerView.Adapter<IconAdapter.ViewHolder> {



        private List<String> markers;

        private String selectedId;

        public IconAdapter(Context context, String selectedId) {

            this.selectedId = selectedId;
        }

        /**
         * Replaces the list and redraws; called when the dialog opens and on each chip change.
         */
        public void loadCategory(String category) {
            markers = iconManager.getIconIdsForCategory(category);
            notifyDataSetChanged();
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull  ViewGroup viewGroup, int viewType) {
            // create a new view
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.marker_list_item, viewGroup, false);

            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {

            String markerId =  markers.get(position);

            // Marks the selected icon with a dark border. Recycled views clear the border in the
            // other branch.
            if(markerId.equals(currentStyle.id)){
                viewHolder.icon.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.border_dark, null));
            } else {
                viewHolder.icon.setBackground(null);
            }

            // Each cell gets a copy of currentStyle with only the id and the resource's anchor and
            // opacity flags changed. Previews show the real colours and shield without altering
            // the shared style.
            IconStyle is = new IconStyle(currentStyle);
            is.id = markerId;

            IconManager.Resource res  = iconManager.getResourceId(markerId);

            is.anchorBottom = res.anchorBottom;
            is.isOpaque = res.isOpaque;

            IconDrawable icon = new IconDrawable(getContext(), is);
            viewHolder.icon.setImageDrawable(icon);


        }




        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // loadCategory runs before setAdapter, so markers is set by the time the RecyclerView
            // asks for the count.
            return markers.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {




            ImageView icon ;

            public ViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.icon);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The position is NO_POSITION while the item is being removed or the data awaits a
                // redraw; the tap is ignored then.
                int position = getAdapterPosition();
                if(position == RecyclerView.NO_POSITION)
                    return;

                if(listener != null) {
                    String markerId = markers.get(position);
                    // Copies the icon's id and its anchor and opacity flags into currentStyle,
                    // then redraws every cell so the border moves to the new choice. Nothing
                    // reaches the listener until OK is pressed.
                    currentStyle.id = markerId;
                    IconManager.Resource res = iconManager.getResourceId(markerId);
                    currentStyle.isOpaque = res.isOpaque;
                    currentStyle.anchorBottom = res.anchorBottom;
                    notifyDataSetChanged();
                }
            }
        }
    }


}
