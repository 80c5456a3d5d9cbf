/*
 * Builds the add-POI form (name, description, target folder and an editable location) and hands
 * the result to a Listener when the user confirms. The starting location and optional elevation
 * arrive through the fragment arguments, the location as Gson JSON. The folder and coordinate
 * buttons open child dialogs with this fragment as their target, and the callbacks it implements
 * update currentFolder, loc and the matching labels. The positive button is rebound after showing,
 * so an empty name shows an error and keeps the form open; otherwise onAddPOI receives the current
 * values and the dialog closes.
 */
package com.misanix.hellaspath.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Folder;
import com.misanix.hellaspath.model.POISortOptions;
import com.misanix.hellaspath.model.UserPOIDatabase;
import com.misanix.hellaspath.utils.CoordDisplay;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class AddUserPOIDialog extends DialogFragment implements FolderSelectionDialog.Listener, CoordinatesEditDialog.Listener {

    /**
     * Kept as fields because the child-dialog callbacks change them after onCreateDialog has run.
     */
    TextView locationText ;
    GeoPoint loc ;
    /**
     * Boxed so that a missing elevation stays null rather than becoming 0.0.
     */
    Double ele ;

    static final String ARG_NAME = "name";
    static final String ARG_ELE = "ele";
    static final String ARG_TIME = "ts";
    static final String ARG_LOC = "cloc";

    UserPOIDatabase db ;
    TextView folderName ;

    /**
     * Folder the POI will go into; it starts at 0 while the label shows the root folder name, and
     * onFolderSelected replaces both.
     */
    long currentFolder = 0 ;


    public interface Listener {
        void onAddPOI(GeoPoint p, String name, String description, Double elevation, long folderId) ;
    }

    Listener listener = null ;

    /**
     * Looks the chosen folder up in db to show its name; db is only assigned in onCreateDialog, so
     * this relies on the dialog already being built.
     */
    @Override
    public void onFolderSelected(long id) {
        currentFolder = id ;
        Folder fld = db.queryFolder(id) ;
        folderName.setText(fld.name);
    }

    @Override
    public List<Folder> onQuerySubFolders(long id) {
        return  db.readFolders(id, new POISortOptions(0, 0, null));
    }

    @Override
    public void onCreateFolder(String name, long parent_id) {
        db.createFolder(name, parent_id);
    }

    @Override
    public List<Folder> onQueryFolderPath(long id) {
        return db.getFolderPath(id) ;
    }

    /**
     * Replaces the stored point and refreshes the label with the same formatting used at build
     * time, so confirming saves the edited point.
     */
    @Override
    public void onCoordinatesChanged(GeoPoint loc) {
        this.loc = loc ;

        locationText.setText(CoordDisplay.getCoords(getContext(), loc.getLatitude(),loc.getLongitude(), " "));
    }


    /**
     * Shared Gson that carries a GeoPoint through the argument Bundle as a JSON string and reads
     * it back in onCreateDialog.
     */
    static Gson gson = new GsonBuilder().create() ;

    public static AddUserPOIDialog newInstance(GeoPoint loc, Double ele) {
        AddUserPOIDialog dlg = new AddUserPOIDialog();

        Bundle args = new Bundle() ;

        args.putString(ARG_LOC, gson.toJson(loc));

        // Written only when known; onCreateDialog tests containsKey, so a null ele comes back as
        // null, while for example 312.5 comes back as 312.5.
        if (ele != null)
            args.putDouble(ARG_ELE, ele);

        dlg.setArguments(args);

        return dlg ;
    }

    public static AddUserPOIDialog newInstance(GeoPoint loc, String name, Double ele) {
        AddUserPOIDialog dlg = new AddUserPOIDialog();
        Bundle args = new Bundle() ;

        args.putString(ARG_LOC, gson.toJson(loc));
        args.putString(ARG_NAME, name);

        if (ele != null)
            args.putDouble(ARG_ELE, ele);

        dlg.setArguments(args);
        return dlg ;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {

        db = UserPOIDatabase.getInstance( getActivity() ) ;

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogThemeMaterial);

        final Bundle args = getArguments() ;

        // Rebuilt from the arguments each time the dialog is created, so loc and ele take the
        // values passed to newInstance.
        loc = gson.fromJson(args.getString(ARG_LOC), GeoPoint.class) ;

        ele = args.containsKey(ARG_ELE) ?  args.getDouble(ARG_ELE) : null ;

        final Long startTime = args.containsKey(ARG_TIME) ? args.getLong(ARG_TIME) : null ;
        String defaultTitle = args.containsKey(ARG_NAME) ? args.getString(ARG_NAME) : null ;

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_poi, null);

        TextInputEditText nameEdit = view.findViewById(R.id.name) ;
        if (defaultTitle != null) nameEdit.setText(defaultTitle);

        final TextInputEditText descEdit = view.findViewById(R.id.desc) ;

        folderName = view.findViewById(R.id.folder_name) ;
        AppCompatImageView btn = view.findViewById(R.id.folder_btn) ;

        folderName.setText(UserPOIDatabase.getRootFolderName(getActivity()));


        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderSelectionDialog dlg = FolderSelectionDialog.newInstance(currentFolder);
                // Sets this fragment as the chooser's target fragment, the same mechanism this
                // class uses in onAttach to find its own listener.
                dlg.setTargetFragment(AddUserPOIDialog.this, 0) ;
                dlg.show(getParentFragmentManager(), null);
            }
        });


        final TextInputLayout nameLayout = view.findViewById(R.id.name_layout) ;

        view.findViewById(R.id.location_edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoordinatesEditDialog dlg = CoordinatesEditDialog.newInstance() ;
                dlg.setTargetFragment(AddUserPOIDialog.this, 0);
                dlg.show(getParentFragmentManager(), null);
            }
        });


        locationText = view.findViewById(R.id.location) ;
        locationText.setText(CoordDisplay.getCoords(getContext(), loc.getLatitude(), loc.getLongitude(), " "));

        builder.setView(view) ;

        // This empty handler still makes the dialog create a positive button, which the show
        // listener below rebinds.
        builder.setPositiveButton(R.string.okbutton, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, final int whichButton) {

            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dismiss();
            }

        });

        builder.setTitle(R.string.add_poi) ;

        final AlertDialog dialog = builder.create() ;

        // override the positive button so the dialog stays open when validation fails
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {

                AlertDialog dialog2 = (AlertDialog) dialog1;

                Button b = ((AlertDialog) dialog2).getButton(AlertDialog.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Read at click time, so edits made after an earlier error are picked up.
                        String name = nameEdit.getText().toString() ;
                        String desc = descEdit.getText().toString() ;

                        // TextUtils.isEmpty is true only for null or zero length, so a name made
                        // only of spaces passes.
                        if (TextUtils.isEmpty(name)) {
                            nameLayout.setError(getString(R.string.name_missing));
                            return;
                        }

                        // loc may be the point edited through onCoordinatesChanged, and
                        // currentFolder the one picked in the chooser.
                        listener.onAddPOI(loc, nameEdit.getText().toString(), descEdit.getText().toString(), ele, currentFolder);

                        dismiss();
                    }
                });
            }
        });

        return dialog ;
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment fragment = getTargetFragment() ;
        if (fragment != null)
            listener = (Listener) fragment;
        else
            listener = (Listener) context ;
    }


}
