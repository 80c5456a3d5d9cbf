/*
 * Shows a dialog for choosing how the track list is sorted and grouped, and writes each choice
 * straight to the default shared preferences. onCreateView inflates the layout. onViewCreated then
 * reads the current TrackSortOptions from those preferences, checks the matching radio buttons and
 * checkbox, and attaches the listeners only after that. Picking a sort field or order stores an
 * int under tracks_sort_by or tracks_sort_order and closes the dialog. Toggling grouping stores a
 * boolean under tracks_group_items and leaves the dialog open. The dialog returns no result, so
 * whatever shows the sorted list has to read these preferences again.
 */
package com.misanix.hellaspath.catalog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.R;

public class TracksSortDialog extends DialogFragment {

    /**
     * Assigned in onViewCreated and shared by all three listeners, which write through this one
     * preferences instance.
     */
    SharedPreferences sharedPreferences ;

    public TracksSortDialog() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToParent is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_tracks_sort_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loaded here and not in the constructor, which runs before the fragment has a context.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        TrackSortOptions trackSortOptions = TrackSortOptions.readFromPreferences(sharedPreferences);

        // The saved choice is checked before the listener is attached, so restoring it neither
        // writes the preference again nor dismisses the dialog. A sortBy value that matches none
        // of the five constants leaves every button unchecked.
        RadioGroup radioGroup = view.findViewById(R.id.sort_by_radio);

        // sort by: 0 name, 1 time, 2 duration, 3 length, 4 distance
        switch ( trackSortOptions.sortBy ) {
            case TrackSortOptions.SORT_BY_NAME:
                radioGroup.check(R.id.sort_by_name);
                break;
            case TrackSortOptions.SORT_BY_DATE:
                radioGroup.check(R.id.sort_by_time);
                break;
            case TrackSortOptions.SORT_BY_DURATION:
                radioGroup.check(R.id.sort_by_duration);
                break;
            case TrackSortOptions.SORT_BY_LENGTH:
                radioGroup.check(R.id.sort_by_length);
                break;
            case TrackSortOptions.SORT_BY_DISTANCE:
                radioGroup.check(R.id.sort_by_distance);
                break;
        }



        // Resolving the id to its button lets the isChecked test skip callbacks where nothing ends
        // up checked, such as a cleared group, which reports -1 and finds no view.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton rb = (RadioButton)radioGroup.findViewById(i);
                if(null != rb && rb.isChecked()) {

                    // Stays -1, and is stored as -1, if the checked id matches none of the five
                    // buttons.
                    int by = -1 ;

                    switch (i) {
                        case R.id.sort_by_name:
                            by = TrackSortOptions.SORT_BY_NAME ;
                            break ;
                        case R.id.sort_by_time:
                            by = TrackSortOptions.SORT_BY_DATE ;
                            break;
                        case R.id.sort_by_duration:
                            by = TrackSortOptions.SORT_BY_DURATION ;
                            break ;
                        case R.id.sort_by_length:
                            by = TrackSortOptions.SORT_BY_LENGTH ;
                            break ;
                        case R.id.sort_by_distance:
                            by = TrackSortOptions.SORT_BY_DISTANCE ;
                            break ;
                    }

                    // apply() writes in the background, and dismissing at once makes a single tap
                    // final. For example, tapping the duration button stores SORT_BY_DURATION
                    // under tracks_sort_by and closes the dialog.
                    sharedPreferences.edit().putInt( "tracks_sort_by", by ).apply();
                    dismiss();
                }
            }
        });

        // The variable is reused for the order group, which keeps the same order of checking first
        // and listening after.
        radioGroup = view.findViewById(R.id.sort_order);

        // sort order: 0 ascending, 1 descending
        switch ( trackSortOptions.sortOrder ) {
            case TrackSortOptions.SORT_ORDER_ASC:
                radioGroup.check(R.id.sort_order_asc);
                break;
            case TrackSortOptions.SORT_ORDER_DESC:
                radioGroup.check(R.id.sort_order_desc);
                break;
        }



        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton rb = (RadioButton)radioGroup.findViewById(i);
                if(null != rb && rb.isChecked()) {
                    // Stays -1 if the id is neither the ascending nor the descending button.
                    int order = -1 ;
                    switch (i) {
                        case R.id.sort_order_asc:
                            order = TrackSortOptions.SORT_ORDER_ASC ;
                            break;
                        case R.id.sort_order_desc:
                            order = TrackSortOptions.SORT_ORDER_DESC;
                            break;
                    }

                    // As with the sort field, one tap saves the order and closes the dialog.
                    sharedPreferences.edit().putInt( "tracks_sort_order", order ).apply();
                    dismiss();
                }
            }
        });

        CheckBox group = view.findViewById(R.id.group_items);
        // Set before the listener is attached, so opening the dialog does not write this
        // preference again.
        group.setChecked(trackSortOptions.groupItems);


        group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Unlike the radio groups, this does not dismiss, so grouping can be toggled and a
                // sort then chosen in the same visit.
                sharedPreferences.edit().putBoolean( "tracks_group_items", b ).apply();
            }
        });
    }
}
