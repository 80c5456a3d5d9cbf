/*
 * Bottom sheet asking which kind of online map to add. Tapping a row posts a fragment result under
 * RESULT_KEY, with EXTRA_MAP_TYPE holding the string "WMS" or "TMS", and then dismisses the sheet.
 * The caller listens for RESULT_KEY on the parent fragment manager and branches on that string.
 */
package com.misanix.hellaspath.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class AddOnlineMapMenuDialog extends  AutoExpandBottomSheetDialogFragment {

    public static final String RESULT_KEY = "add-online-map-menu-dialog";

    /**
     * Only the literal strings "WMS" and "TMS" are ever stored under this key.
     */
    public static final String EXTRA_MAP_TYPE = "map-type";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_online_map_dialog, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView wms_map = view.findViewById(R.id.wms_map);
        TextView tms_map = view.findViewById(R.id.tms_map);

        wms_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle result = new Bundle();
                result.putString(EXTRA_MAP_TYPE, "WMS");
                // The result is posted before dismiss, so a listener registered on the parent
                // manager gets it even though the sheet then closes.
                getParentFragmentManager().setFragmentResult(RESULT_KEY, result);

                dismiss();
            }
        });

        tms_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle result = new Bundle();
                result.putString(EXTRA_MAP_TYPE, "TMS");
                getParentFragmentManager().setFragmentResult(RESULT_KEY, result);

                dismiss();

            }
        });

    }
}
