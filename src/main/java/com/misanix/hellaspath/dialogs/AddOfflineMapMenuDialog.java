/*
 * Bottom sheet offering two ways to add an offline map, download or import; each choice is
 * reported to a Listener and then the sheet closes. The listener comes from the target fragment
 * or, failing that, the host context, and is set in onAttach before the buttons are wired.
 */
package com.misanix.hellaspath.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.misanix.hellaspath.R;

public class AddOfflineMapMenuDialog extends BottomSheetDialogFragment {

    public interface Listener {
        void onDownloadMapSelected() ;
        void onImportMapSelected() ;
    }

    /**
     * Null until onAttach runs; both click handlers test it before calling, and dismiss the sheet
     * either way.
     */
    Listener listener = null ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_offline_map_dialog, container, false);

        return view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout btn, btn1  ;

        btn = (LinearLayout)  view.findViewById(R.id.action_download_map);
        btn1 = (LinearLayout)  view.findViewById(R.id.action_import_map);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDownloadMapSelected();

                AddOfflineMapMenuDialog.this.dismiss();
            }
        });

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onImportMapSelected() ;

                AddOfflineMapMenuDialog.this.dismiss();
            }
        });


    }

    /**
     * Target fragment first, host context second; a host that implements Listener through neither
     * fails the cast with ClassCastException.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment fragment = getTargetFragment() ;
        if (fragment != null)
            listener = (Listener) fragment;
        else
            listener = (Listener) context ;
    }


}
