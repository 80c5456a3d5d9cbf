/*
 * Lets the user pick how the points list is sorted (by name or by distance, ascending or
 * descending), storing each choice as an int in default shared preferences under pois_sort_by and
 * pois_sort_order. The radio groups start from the stored values, and any new pick is saved at
 * once and closes the dialog, so one opening changes one setting.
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

public class POISortDialog extends DialogFragment {
    SharedPreferences sharedPreferences ;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_pois_sort_menu, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        // When nothing is stored, sorting defaults to 0, which maps to by-name, and the order
        // defaults to 1, which maps to descending.
        int sortBy = sharedPreferences.getInt("pois_sort_by", 0) ;
        int sortOrder = sharedPreferences.getInt("pois_sort_order", 1);

        RadioGroup sortRadio = (RadioGroup) view.findViewById(R.id.sort_by_radio);

        // Only codes 0 and 2 map to buttons; any other stored value leaves the group with nothing
        // checked.
        switch(sortBy) {
            case 0:
                sortRadio.check(R.id.sort_by_name);
                break ;
            case 2:
                sortRadio.check(R.id.sort_by_distance);
                break ;
        }

        // Listeners are attached after the initial check() calls, so presetting the radios neither
        // writes preferences nor dismisses the dialog.
        sortRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
                // Acts only when the reported button exists and is checked; name stores 0,
                // distance stores 2 and an unmatched id stores -1, after which the dialog closes.
                if(null != checkedRadioButton && checkedRadioButton.isChecked())
                {
                    int sortOrder ;
                    switch(checkedId) {
                        case R.id.sort_by_name:
                            sortOrder = 0 ;
                            break ;
                        case R.id.sort_by_distance:
                            sortOrder = 2 ;
                            break ;
                        default:
                            sortOrder = -1 ;
                    }


                    sharedPreferences.edit().putInt("pois_sort_by", sortOrder).apply();
                    dismiss();
                }
            }
        });

        RadioGroup orderRadio = (RadioGroup) view.findViewById(R.id.sort_order);

        // Codes other than 0 and 1 leave the order group with nothing checked.
        switch(sortOrder) {
            case 0:
                orderRadio.check(R.id.sort_order_asc);
                break ;
            case 1:
                orderRadio.check(R.id.sort_order_desc);
                break ;
        }

        orderRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                RadioButton checkedRadioButton = (RadioButton)group.findViewById(checkedId);
                // Ascending stores 0, descending 1 and an unmatched id -1; saving also closes the
                // dialog.
                if(null != checkedRadioButton && checkedRadioButton.isChecked())
                {
                    int sortOrder ;
                    switch(checkedId) {
                        case R.id.sort_order_asc:
                            sortOrder = 0 ;
                            break ;
                        case R.id.sort_order_desc:
                            sortOrder = 1 ;
                            break ;
                        default:
                            sortOrder = -1 ;
                    }

                    sharedPreferences.edit().putInt("pois_sort_order", sortOrder).apply();
                    dismiss();
                }
            }
        });

    }


}
