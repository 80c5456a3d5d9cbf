/*
 * Edits an IconStyle that is passed in as JSON through the arguments. The user picks an icon from
 * a category chosen with chips, a shield shape from a spinner, and front and back colours through
 * ColorPickerDialog. Every change mutates currentStyle and then calls onStyleChanged, which
 * redraws the whole grid so each cell previews its icon with the current colours and shield. The
 * last chosen category is kept in default shared preferences. OK hands the edited style and this
 * dialog's tag to the Listener.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.IconManager;
import com.misanix.hellaspath.model.IconStyle;
import com.misanix.hellaspath.ui.ColorButton;
import com.misanix.hellaspath.ui.IconDrawable;
import com.misanix.hellaspath.ui.IconLayoutManager;
import com.misanix.hellaspath.utils.Units;

import java.util.List;

public class IconChooserDialog extends DialogFragment implements ColorPickerDialog.OnColorChangedListener {


    static final String DIALOG_ARG_ICON_STYLE = "icon" ;
    /**
     * Preference key holding the last chosen category; it becomes the starting category the next
     * time the dialog opens.
     */
    public static final String KEY_SELECTED_ICON_CATEGORY = "selected_icon_category";
    private List<String> categoriesList;

    public interface Listener {
        void onIconSelected(String tag, IconStyle clicked);
    }
    Listener listener = null ;

    IconLayoutManager gridLayoutManager ;
    IconAdapter iconAdapter ;
    RecyclerView iconListView ;
    IconManager iconManager ;
    /**
     * Working style parsed from the arguments. The colour, shield and icon pickers change it in
     * place, and OK hands it to the listener.
     */
    IconStyle currentStyle ;

    ColorButton iconFrontColorBtn ;
    ColorButton iconBackColorBtn ;
    LinearLayout iconBackColorLayout ;
    private ChipGroup categoriesView;
    String currentCategory;
    /**
     * View id of the checked chip, used to ignore a checked-state event for the chip that is
     * already showing.
     */
    int currentGroupId;
    SharedPreferences prefs;

    /**
     * The style travels as JSON from toJSON, and onCreateDialog turns it back into an object with
     * parseJson.
     */
    public static IconChooserDialog newInstance(IconStyle icon) {
        IconChooserDialog fragment = new IconChooserDialog();
        Bundle args = new Bundle();
        args.putString(DIALOG_ARG_ICON_STYLE, icon.toJSON());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onColorChanged(String tag, int color) {
        // The tag tells the two colour pickers apart. Only "front" sets the front colour; any
        // other tag sets the back colour.
        if ( tag.equals("front") )
            currentStyle.colorFront.clr = color ;
        else
            currentStyle.colorBack.clr = color ;

        onStyleChanged() ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // iconManager must exist before onCreateDialog, because the adapter and the category list
        // both use it.
        iconManager = IconManager.getInstance(getActivity()) ;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        final View view = LayoutInflater.from(getContext())
                .inflate(R.layout.icon_chooser_dialog, null);

        currentStyle = IconStyle.parseJson(getArguments().getString(DIALOG_ARG_ICON_STYLE)) ;

        iconListView = view.findViewById(R.id.marker_list_view);
        iconFrontColorBtn = view.findViewById(R.id.fg_color_button);
        iconBackColorBtn = view.findViewById(R.id.bg_color_button);
        iconBackColorLayout = view.findViewById(R.id.bg_color_layout);
        categoriesView = view.findViewById(R.id.categories);

        // Grid cells are 48 dp, converted to pixels for the layout manager.
        gridLayoutManager = new IconLayoutManager(getContext(), (int) Units.dpToPixels(getContext(), 48)) ;

        iconListView.setHasFixedSize(true);
        iconListView.setLayoutManager(gridLayoutManager);

        categoriesList = iconManager.getCategories() ;


        iconAdapter = new IconAdapter(getContext(), currentStyle.id) ;


        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext()) ;

        // Falls back to "sport" when no category has been stored yet.
        String selectedCategory = prefs.getString(KEY_SELECTED_ICON_CATEGORY, "sport");

        iconAdapter.loadCategory(selectedCategory) ;
        iconListView.setAdapter(iconAdapter);

        categoriesView.setOnCheckedStateChangeListener(new ChipGroup.OnCheckedStateChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
                // Takes the first checked id. Re-reporting the current chip returns early, so its
                // icons are not reloaded.
                int checkedGroupId = checkedIds.get(0) ;
                if ( checkedGroupId == currentGroupId ) return ;

                group.check(checkedGroupId);
                Chip chip = group.findViewById(checkedGroupId) ;

                currentCategory = (String) chip.getTag();

                currentGroupId = checkedGroupId ;
                iconAdapter.loadCategory(currentCategory);

                // Stores the new category so the next dialog starts on it.
                prefs.edit().putString(KEY_SELECTED_ICON_CATEGORY, currentCategory).apply();
            }
        });

        for( String cat: categoriesList ) {


            Chip catView = (Chip) getLayoutInflater().inflate(R.layout.category_chip_view, categoriesView, false);
            // ChipGroup tracks checked chips by view id, and each chip is inflated from the same
            // layout, so each one needs its own generated id.
            catView.setId(View.generateViewId());

            String catTitle = null ;
            try {
                // Resolves the title by reflection on a string resource field named
                // "poi_category_" plus the category key; "sport", for example, looks up
                // poi_category_sport. If no such field exists, the title stays null.
                int resourceId = R.string.class.getField("poi_category_" + cat).getInt(null);
                catTitle = getString(resourceId) ;
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }


            catView.setText(catTitle);
            // The tag keeps the raw category key, which the checked-state listener reads back.
            catView.setTag(cat);
            catView.setCloseIconVisible(false);

            // Records the starting chip's id so that the first event for the same chip is ignored.
            if ( cat.equals(selectedCategory) ) {
                catView.setChecked(true);
                currentGroupId = catView.getId() ;
                currentCategory = cat ;
            }


            categoriesView.addView(catView) ;
        }

        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {

                // The spinner position is stored as the shield value directly, so the order of
                // shader_entries fixes the mapping: 0 no shield, 1 square, 2 circle, 3 pin.
                currentStyle.shield = position ;
                onStyleChanged();
            }
        });


        String[] shader_entries = { getString(R.string.no_shield), getString(R.string.square), getString(R.string.circle), getString(R.string.pin) };
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, shader_entries);
        dataAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(currentStyle.shield);


        iconFrontColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ColorPickerDialog dialog = ColorPickerDialog.newInstance() ;
                // The target fragment lets ColorPickerDialog reach onColorChanged. The show tag
                // "front" or "back" distinguishes the two pickers.
                dialog.setTargetFragment(IconChooserDialog.this, 0);
                dialog.show(getParentFragmentManager(), "front");
            }
        });


        iconBackColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ColorPickerDialog dialog = ColorPickerDialog.newInstance() ;
                dialog.setTargetFragment(IconChooserDialog.this, 0);
                dialog.show(getParentFragmentManager(), "back");
            }
        });

        builder.setTitle(R.string.select_icon);
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss() ;
                if ( listener != null ) {
                    // getTag is the tag this dialog was shown with, so a host can tell which of
                    // its requests the style answers.
                    listener.onIconSelected(getTag(),  currentStyle) ;
                }
            }
        }) ;

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss() ;
            }
        }) ;


        builder.setView(view);

        // Run once before the dialog is built so the colour buttons and the back-colour row match
        // the starting style.
        onStyleChanged();

        return builder.create() ;
    }

    void onStyleChanged() {
         // The whole grid is redrawn because every cell previews currentStyle's colours and
         // shield.
         iconAdapter.notifyDataSetChanged() ;

        iconFrontColorBtn.setColor(currentStyle.colorFront.clr);
        iconBackColorBtn.setColor(currentStyle.colorBack.clr);

        // A back colour only matters when there is a shield, so shield 0 hides its row.
        iconBackColorLayout.setVisibility(currentStyle.shield == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A target fragment is preferred over the activity; the chosen one must implement
        // Listener.
        Fragment parent = getTargetFragment();
        if (parent != null)
            this.listener = (Listener) parent;
        else
            this.listener = (Listener) context;

    }


    /**
     * Lists the icon ids of one category, each drawn with the dialog's current style.
     */
    public class IconAdapter extends RecyclerView.Adapter<IconAdapter.ViewHolder> {
        private List<String> markers;
        private String selectedId ;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

            ImageView icon ;

            @Override
            public void onClick(View v) {


                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;

                // Choosing an icon only updates currentStyle and keeps the dialog open; the
                // listener hears about it when OK is pressed.
                if ( listener != null ) {
                    String marker = markers.get(position) ;

                    currentStyle.id = marker ;

                    IconManager.Resource res = iconManager.getResourceId(currentStyle.id);


                    currentStyle.isOpaque = res.isOpaque ;
                    // Opacity and bottom anchoring come from the icon resource, so they follow the
                    // newly chosen id.
                    currentStyle.anchorBottom = res.anchorBottom ;
                    // Refreshes every cell so the border moves to the new selection.
                    notifyDataSetChanged();
                }

            }

            public ViewHolder(View itemView) {
                super(itemView);

                icon = (ImageView) itemView.findViewById(R.id.icon);

                itemView.setOnClickListener(this);
            }
        }

        public IconAdapter(Context context, String selected) {
            this.selectedId  = selected ;
        }

        public void loadCategory(String category) {
            markers = iconManager.getIconIdsForCategory(category) ;
            notifyDataSetChanged();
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
            String markerId = markers.get(position);

            // A dark border marks the cell whose id equals currentStyle.id.
            if ( markerId.equals(currentStyle.id) ) {
                Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.border_dark, null) ;
                holder.icon.setBackground(d);
            }

            // Each cell gets a new IconStyle built from currentStyle, with this cell's id and its
            // resource's anchor and opacity, so colours and shield match the current edit.
            IconStyle icon = new IconStyle(currentStyle) ;
            icon.id = markerId ;
            IconManager.Resource res = iconManager.getResourceId(icon.id);

            icon.anchorBottom = res.anchorBottom ;
            icon.isOpaque = res.isOpaque ;

            IconDrawable iconDrawable = new IconDrawable(getContext(), icon) ;
            holder.icon.setImageDrawable(iconDrawable);
        }

        @Override
        public int getItemCount() {
            // markers is filled by loadCategory before the adapter is attached to the list.
            return markers.size();
        }

    }




}
