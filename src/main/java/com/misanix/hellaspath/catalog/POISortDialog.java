/*
 * Lets the user choose the POI sort field and order from two radio groups and stores them in
 * default shared preferences under the POISortOptions keys. POISortOptions.readFromPreferences
 * reads the same keys with the same defaults. Each group is checked from the stored value before
 * its listener is attached, so that first check writes nothing. Any later choice is saved at once
 * and closes the dialog.
 */
package com.misanix.hellaspath.catalog;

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

    SharedPreferences sharedPreferences;

    public POISortDialog() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pois_sort_menu, container, false);
        return rootView;
    }

    /**
     * A stored value that matches no case leaves that group with no button checked.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        int sortBy = sharedPreferences.getInt(POISortOptions.KEY_SORT_BY, POISortOptions.SORT_BY_NAME);
        int sortOrder = sharedPreferences.getInt(POISortOptions.KEY_SORT_ORDER, POISortOptions.SORT_ORDER_DESC);

        final RadioGroup sortType = (RadioGroup) view.findViewById(R.id.sort_by_radio) ;
        switch (sortBy) {
            case POISortOptions.SORT_BY_NAME:
                sortType.check(R.id.sort_by_name);
                break;
            case POISortOptions.SORT_BY_DISTANCE:
                sortType.check(R.id.sort_by_distance);
                break;
        }

        sortType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                RadioButton rb = radioGroup.findViewById(i);
                // When the group is cleared, RadioGroup reports -1 and findViewById finds nothing;
                // the null and isChecked checks stop that from writing a value.
                if (rb != null && rb.isChecked()) {
                    // Stays -1 if the checked id matches neither button, and -1 is then stored.
                    int sort =  -1;
                    switch(i) {
                        case R.id.sort_by_name:
                            sort = POISortOptions.SORT_BY_NAME;
                            break;
                        case R.id.sort_by_distance:
                            sort = POISortOptions.SORT_BY_DISTANCE;
                            break;
                    }
                    sharedPreferences.edit().putInt(POISortOptions.KEY_SORT_BY, sort).apply();
                    dismiss();
                }
            }
        });

        final RadioGroup orderType = (RadioGroup) view.findViewById(R.id.sort_order) ;
        switch (sortOrder) {
            case POISortOptions.SORT_ORDER_ASC:
                orderType.check(R.id.sort_order_asc);
                break;
            case POISortOptions.SORT_ORDER_DESC:
                orderType.check(R.id.sort_order_desc);
                break;
        }

        orderType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                RadioButton rb = radioGroup.findViewById(i);
                if (rb != null && rb.isChecked()) {
                    int sort =  -1;
                    switch(i) {
                        case R.id.sort_order_asc:
                            sort = POISortOptions.SORT_ORDER_ASC;
                            break;
                        case R.id.sort_order_desc:
                            sort = POISortOptions.SORT_ORDER_DESC;
                            break;
                    }

                    // apply() saves in the background, but readers of the same preferences see the
                    // new value at once.
                    sharedPreferences.edit().putInt(POISortOptions.KEY_SORT_ORDER, sort).apply();

                    dismiss();
                }
            }
        });


    }
}
