/*
 * Lets the user choose how the track list is sorted and stores the choice in the default shared
 * preferences under "tracks_sort_by" and "tracks_sort_order". onViewCreated first checks the radio
 * buttons that match the stored values and only then installs the listeners, so the initial check
 * neither writes back nor closes the dialog. A change in either group saves its code and closes
 * the dialog.
 */
package com.misanix.hellaspath.dialogs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.misanix.hellaspath.R;

public class TracksSortDialog extends DialogFragment {

    SharedPreferences sharedPreferences ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracks_sort_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext()) ;

        // Both keys default to 1, so with nothing saved the list is sorted by time, descending.
        // Sort-by codes: 0 name, 1 time, 2 duration, 3 length, 4 distance.
        int sortBy = sharedPreferences.getInt("tracks_sort_by", 1) ;
        int sortOrder = sharedPreferences.getInt("tracks_sort_order", 1) ;

        RadioGroup sortByLayout = (RadioGroup)view.findViewById(R.id.sort_by_radio);

        // A stored value outside 0 to 4 matches no case and leaves the group with nothing checked.
        switch (sortBy) {
            case 0 :
                sortByLayout.check(R.id.sort_by_name);
                break ;
            case 1 :
                sortByLayout.check(R.id.sort_by_time);
                break ;
            case 2 :
                sortByLayout.check(R.id.sort_by_duration);
                break ;
            case 3 :
                sortByLayout.check(R.id.sort_by_length);
                break ;
            case 4 :
                sortByLayout.check(R.id.sort_by_distance);
                break ;
        }

        sortByLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton)rg.findViewById(checkedId);
                // The null and isChecked tests ignore calls where no button is checked, such as a
                // cleared group reporting id -1.
                if (checkedRadioButton != null && checkedRadioButton.isChecked()) {
                    // These codes mirror the switch above, so a saved value restores the same
                    // button. -1 remains only when the id matches none of the known buttons.
                    int sortBy = -1 ;
                    switch(checkedId) {
                        case R.id.sort_by_name :
                            sortBy = 0 ;
                            break ;
                        case R.id.sort_by_time :
                            sortBy = 1 ;
                            break ;
                        case R.id.sort_by_duration :
                            sortBy = 2 ;
                            break ;
                        case R.id.sort_by_length :
                            sortBy = 3 ;
                            break ;
                        case R.id.sort_by_distance :
                            sortBy = 4 ;
                            break ;
                    }
                    // apply writes in the background and the dialog closes right away, so one tap
                    // both saves the choice and closes the dialog.
                    sharedPreferences.edit().putInt("tracks_sort_by", sortBy).apply();
                    dismiss();
                }

            }
        });


        RadioGroup sortOrderLayout = (RadioGroup)view.findViewById(R.id.sort_order);
        // Order codes: 0 ascending, 1 descending. Any other stored value leaves both buttons
        // unchecked.
        switch (sortOrder) {
            case 0 :
                sortOrderLayout.check(R.id.sort_order_asc);
                break ;
            case 1 :
                sortOrderLayout.check(R.id.sort_order_desc);
                break ;
        }

        // This works like the sort-by listener, but for the order group: one tap saves the code
        // and closes the dialog.
        sortOrderLayout.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                RadioButton checkedRadioButton = (RadioButton)rg.findViewById(checkedId);
                if (checkedRadioButton != null && checkedRadioButton.isChecked()) {
                    int order = -1 ;
                    switch(checkedId) {
                        case R.id.sort_order_asc :
                            order = 0 ;
                            break ;
                        case R.id.sort_order_desc :
                            order = 1 ;
                            break ;
                    }
                    sharedPreferences.edit().putInt("tracks_sort_order", order).apply();
                    dismiss();
                }

            }
        });

    }
}
