/*
 * Collects a name, a description and a folder for a new user point of interest at a given
 * location, then hands the entered data to the parent fragment manager under REQUEST_KEY. The
 * factories pack the location as Gson JSON, plus the elevation when known, into the arguments.
 * onCreateDialog unpacks them, builds the form and registers listeners for the folder picker and
 * the coordinates editor; these update currentFolder and loc while the dialog stays open. The
 * confirm button is rewired after the dialog is shown, so a missing name leaves the dialog open
 * with an error instead of closing it.
 */
package com.misanix.hellaspath.map.controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.catalog.POIFolderSelectionDialog;
import com.misanix.hellaspath.storage.UserPOIDatabase;
import com.misanix.hellaspath.ui.CoordinatesEditDialog;
import com.misanix.hellaspath.utils.CoordDisplay;

import org.osmdroid.util.GeoPoint;

public class AddUserPOIDialog extends DialogFragment implements CoordinatesEditDialog.Listener {

    /**
     * Argument keys read back in onCreateDialog. They must match the keys the factories write.
     */
    static final String ARG_LOC = "cloc";
    static final String ARG_TIME = "ts";
    static final String ARG_NAME = "name";
    static final String ARG_ELE = "ele";

    public static final String REQUEST_KEY = "add_user_poi";
    public static final String EXTRA_COORDS = "coords";
    /**
     * Shared Gson instance that turns the GeoPoint into a JSON string for the arguments Bundle and
     * parses it back.
     */
    static Gson gson = new GsonBuilder().create();

    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_DESC = "desc";
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_ELEVATION = "elevation";

    GeoPoint loc;
    Double ele;
    TextView locationText;
    UserPOIDatabase db ;
    TextView folderName;
    /**
     * Id of the chosen folder. It starts at 0 while the label shows the root folder name, changes
     * only when the folder picker answers, and is always sent as EXTRA_FOLDER.
     */
    long currentFolder = 0;

    /**
     * The elevation is stored only when it is known, so onCreateDialog can use containsKey to tell
     * an absent value from 0.0.
     */
    public static AddUserPOIDialog newInstance(GeoPoint loc, Double ele) {
        AddUserPOIDialog fragment = new AddUserPOIDialog();
        Bundle args = new Bundle();
        args.putString(ARG_LOC, gson.toJson(loc));
        if (ele != null) args.putDouble(ARG_ELE, ele);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory, but also pre-fills the name field with the given name.
     */
    public static AddUserPOIDialog newInstance(GeoPoint loc, String name, Double ele) {
        AddUserPOIDialog fragment = new AddUserPOIDialog();
        Bundle args = new Bundle();
        args.putString(ARG_LOC, gson.toJson(loc));
        args.putString(ARG_NAME, name);
        if (ele != null) args.putDouble(ARG_ELE, ele);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        db = UserPOIDatabase.getInstance(getActivity());

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);

        Bundle args = getArguments();
        loc = gson.fromJson(args.getString(ARG_LOC), GeoPoint.class);
        // containsKey keeps a missing elevation as null. Bundle.getDouble on its own would return
        // 0.0, which cannot be told apart from a real elevation of zero.
        ele = args.containsKey(ARG_ELE) ? args.getDouble(ARG_ELE) : null;
        Long ts = args.containsKey(ARG_TIME) ? args.getLong(ARG_TIME) : null ;
        String name = args.containsKey(ARG_NAME) ? args.getString(ARG_NAME) : null ;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_add_poi, null);

        final TextInputEditText name_ = layout.findViewById(R.id.name) ;
        if ( name != null ) name_.setText(name) ;
        final TextInputEditText desc = layout.findViewById(R.id.desc) ;

        folderName = layout.findViewById(R.id.folder_name);
        AppCompatImageView addFolderBtn = layout.findViewById(R.id.folder_btn);

        folderName.setText(UserPOIDatabase.getRootFolderName(requireActivity()));

        addFolderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker receives currentFolder and is shown on the parent manager, the same
                // manager this dialog listens on for the "folder_selection_request" result.
                POIFolderSelectionDialog dialog = POIFolderSelectionDialog.newInstance(currentFolder);
                dialog.show(getParentFragmentManager(), null);
            }
        });

        // The listener is tied to this dialog's lifecycle. The returned "id" becomes
        // currentFolder, and the folder's name is looked up in the database to update the label.
        getParentFragmentManager().setFragmentResultListener("folder_selection_request", this,
                (requestKey, result) -> {
                    long id = result.getLong("id");
                    currentFolder = id;
                    folderName.setText(db.queryFolder(id).name);
                });

        TextInputLayout nameLayout = layout.findViewById(R.id.name_layout);

        AppCompatImageButton mapButton = layout.findViewById(R.id.location_edit_btn);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoordinatesEditDialog dialog = CoordinatesEditDialog.newInstance();
                // The target fragment link is how the editor finds this dialog to call
                // onCoordinatesChanged.
                dialog.setTargetFragment(AddUserPOIDialog.this, 0);
                dialog.show(getParentFragmentManager(), null);
            }
        }) ;

        locationText = layout.findViewById(R.id.location) ;
        // Latitude and longitude are joined by a space. onCoordinatesChanged rewrites this text
        // whenever the location is edited.
        locationText.setText(CoordDisplay.formatCoords(loc.getLatitude(), loc.getLongitude(), " "));

        builder.setView(layout) ;
        // Empty handler: passing it still makes the builder create the button, which onShow then
        // takes over.
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {

            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                dismiss();
            }
        });

        builder.setTitle(R.string.add_poi);

        AlertDialog dlg = builder.create() ;

        // custom listener for positive button to avoid dismiss if input is invalid

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dlg) {
                // The positive button exists only once the dialog is shown, so the validating
                // listener is attached here. Setting a View click listener replaces the default
                // one, which would dismiss the dialog on every tap.
                Button positive = ((AlertDialog)dlg).getButton(AlertDialog.BUTTON_POSITIVE) ;

                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty name puts an error on the name field's layout and returns,
                        // leaving the dialog open for another try.
                        if (  TextUtils.isEmpty(name_.getText().toString())) {
                            nameLayout.setError(getString(R.string.name_missing));
                            return ;
                        }

                        Bundle result = new Bundle() ;
                        // loc is read at the moment of confirmation, so coordinate edits are
                        // included. Elevation is added only when known.
                        result.putSerializable(EXTRA_COORDS, loc);
                        result.putString(EXTRA_NAME, name_.getText().toString()) ;
                        result.putString(EXTRA_DESC, desc.getText().toString()) ;
                        if ( ele != null ) result.putDouble(EXTRA_ELEVATION, ele);
                        result.putLong(EXTRA_FOLDER, currentFolder) ;

                        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result) ;

                        dismiss();
                    }
                });
            }
        }) ;
        return dlg;
    }


    @Override
    public void onCoordinatesChanged(GeoPoint mutableLatLng) {
        loc = mutableLatLng ;

        locationText.setText(CoordDisplay.formatCoords(mutableLatLng.getLatitude(), mutableLatLng.getLongitude(), " "));
    }
}
