/*
 * Bottom sheet offering two ways to add an offline map: download or import. Tapping a row posts a
 * fragment result under RESULT_KEY, with EXTRA_ACTION set to ACTION_DOWNLOAD_MAP or
 * ACTION_IMPORT_MAP, and then closes the sheet. The receiver must have registered a listener for
 * RESULT_KEY on this dialog's parent fragment manager.
 */
package com.misanix.hellaspath.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class AddOfflineMapMenuDialog extends AutoExpandBottomSheetDialogFragment {

    public static final String RESULT_KEY = "add-offline-map-dialog";
    public static final String EXTRA_ACTION = "action";

    /**
     * These int values are the only ones this dialog ever puts under EXTRA_ACTION.
     */
    public static final int ACTION_DOWNLOAD_MAP = 0;
    public static final int ACTION_IMPORT_MAP = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_offline_map_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout download_map = view.findViewById(R.id.action_download_map);
        LinearLayout import_map = view.findViewById(R.id.action_import_map);

        download_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle result = new Bundle();
                result.putInt(EXTRA_ACTION, ACTION_DOWNLOAD_MAP);
                // The result goes to the parent fragment manager, so only a listener on that
                // manager for RESULT_KEY receives it.
                getParentFragmentManager().setFragmentResult(RESULT_KEY, result);

                dismiss();
            }
        });

        import_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle result = new Bundle();
                result.putInt(EXTRA_ACTION, ACTION_IMPORT_MAP);
                getParentFragmentManager().setFragmentResult(RESULT_KEY, result);

                dismiss();

            }
        });

    }

}
