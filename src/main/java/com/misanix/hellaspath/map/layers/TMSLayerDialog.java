/*
 * Shows a form for a tiled map layer (name, description, URL, server parts and maximum zoom) and
 * hands the entered values back to the parent fragment manager as a fragment result under
 * RESULT_KEY. The dialog is built in onCreateDialog, and the positive button's working handler is
 * attached only once the dialog is shown, so failed validation keeps the dialog open. Callers read
 * the Bundle with the EXTRA_ keys. In that Bundle, server parts may be null and the maximum zoom
 * is -1 when its field was left blank.
 */
package com.misanix.hellaspath.map.layers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;

public class TMSLayerDialog extends DialogFragment {

    /**
     * Bundle keys of the result. A listener registered for RESULT_KEY reads the values back with
     * these.
     */
    public static final  String EXTRA_TITLE = "title";
    public static final  String EXTRA_DESC = "desc";
    public static final  String EXTRA_URL = "url";
    public static final  String EXTRA_SERVER_PARTS = "server-parts";
    public static final  String EXTRA_MAX_ZOOM = "max_zoom";


    public static final String RESULT_KEY = "tms-layer-dialog";
    private static final String TAG = "TMSLayerDialog";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.tms_layer_dialog, null);

        TextInputLayout nameTextInput = view.findViewById(R.id.name);
        TextInputLayout descTextInput = view.findViewById(R.id.desc);

        TextInputLayout urlTextInput = view.findViewById(R.id.url);
        TextInputLayout serverPartsTextInput = view.findViewById(R.id.parts);
        TextInputLayout maxZoomTextInput = view.findViewById(R.id.max_zoom);


        builder.setTitle(R.string.tms_layer).setView(view);
        // The null listener only creates the button. Its real handler is set in onShow below,
        // because a click handled through the builder dismisses the dialog even when validation
        // fails.
        builder.setPositiveButton(R.string.okbutton, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        final AlertDialog dialog = builder.create();


        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {

                // getButton returns the button only after the dialog has been shown, which is why
                // this runs in onShow. Replacing its click listener means an early return leaves
                // the dialog open with the error visible.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        String title = nameTextInput.getEditText().getText().toString();
                        String desc = descTextInput.getEditText().getText().toString();
                        String url = urlTextInput.getEditText().getText().toString();
                        String serverPartsText = serverPartsTextInput.getEditText().getText().toString();
                        String maxZoomText = maxZoomTextInput.getEditText().getText().toString();


                        // Name and URL are the only required fields; the description may be empty.
                        if (TextUtils.isEmpty(title)) {
                            nameTextInput.setError(getString(R.string.error_no_name));
                            return;
                        }

                        if (TextUtils.isEmpty(url)) {
                            urlTextInput.setError(getString(R.string.invalid_wms));
                            return;
                        }

                        String[] serverParts = null;
                        // Splits on any run of commas and whitespace, so "a, b c" gives
                        // {"a","b","c"}. A blank field leaves the array null.
                        if ( !TextUtils.isEmpty(serverPartsText) )
                            serverParts = serverPartsText.split("[,\\s]+");

                        // -1 marks a blank field. Otherwise the parsed number is narrowed to a
                        // byte, so 18 stays 18.
                        byte max_zoom = -1;
                        if ( !TextUtils.isEmpty(maxZoomText) )
                            max_zoom = (byte)Integer.parseInt(maxZoomText);

                        Bundle result = new Bundle();
                        result.putString(EXTRA_TITLE, title);
                        result.putString(EXTRA_DESC, desc);
                        result.putString(EXTRA_URL, url);
                        result.putStringArray(EXTRA_SERVER_PARTS, serverParts);
                        result.putByte(EXTRA_MAX_ZOOM, max_zoom);

                        // The Bundle goes to whichever listener the parent fragment manager holds
                        // for RESULT_KEY.
                        getParentFragmentManager().setFragmentResult(RESULT_KEY, result);

                        dismiss();
                    }

                });
            }
        });

        return dialog;
    }}
