/*
 * Lets the user add a WMS layer: they enter a name, description and service URL, fetch the
 * server's capabilities, pick a leaf layer from a tree, and confirm. The fetch goes through an
 * activity-scoped FetchWMSCapabilitiesModel. Its result LiveData, observed here, fills the tree
 * and stores the GetMap URL, version and formats in fields. Clicking a leaf node records the
 * chosen layer together with a format and CRS, and LayerViewHolder reads selectedLayer to tick its
 * radio button. On confirmation the values go back to the parent fragment manager as a fragment
 * result under RESULT_KEY.
 */
package com.misanix.hellaspath.map.layers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amrdeveloper.treeview.TreeNode;
import com.amrdeveloper.treeview.TreeViewAdapter;
import com.amrdeveloper.treeview.TreeViewHolder;
import com.amrdeveloper.treeview.TreeViewHolderFactory;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.misanix.hellaspath.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class WMSLayerDialog extends DialogFragment {

    /**
     * Bundle keys of the result. EXTRA_URL carries the GetMap URL from the capabilities, not the
     * capabilities URL the user typed.
     */
    public static final  String EXTRA_TITLE = "title";
    public static final  String EXTRA_DESC = "desc";
    public static final  String EXTRA_URL = "url";
    public static final  String EXTRA_LAYER = "layer";
    public static final  String EXTRA_FORMAT = "format";
    public static final  String EXTRA_CRS = "crs";
    public static final  String EXTRA_VERSION = "version";


    public static final String RESULT_KEY = "wms-layer-dialog";
    private static final String TAG = "WMSLayerDialog";

    /**
     * Obtained through ViewModelProvider on the activity, so the fetch result is kept in the
     * activity's scope rather than this dialog's.
     */
    private FetchWMSCapabilitiesModel model;


    RecyclerView layer_list;
    TreeViewAdapter adapter;
    /**
     * Copied from the last non-null capabilities result, so it stays null until one arrives.
     */
    private Set<String> wmsFormats;
    private String wmsVersion;
    String wmsGetMapUrl;
    /**
     * Name of the chosen leaf layer. It is reset to null whenever new capabilities arrive and
     * checked by the positive button before a result is sent.
     */
    String selectedLayer = null;
    String selectedFormat, selectedCRS;

    /**
     * PNG is the only format ever chosen. If the server does not list it, the result is an empty
     * string.
     */
    String selectFormat() {
        if ( wmsFormats.contains("image/png"))
            return "image/png";

        return "";
    }

    /**
     * Takes the first element the set's iterator returns. A HashSet has no defined order, so with
     * several codes any of them may come first.
     */
    String selectCRS(Set<String> crs) {
        Iterator<String> it = crs.iterator();

        return (it.next());
    }

    /**
     * Builds the node for a layer and, recursively, for its children, so the tree mirrors the XML
     * nesting. Each node holds the WMSLayer itself as its value for the view holder and the click
     * listener.
     */
    static TreeNode createTreeNode(WMSCapabilities.WMSLayer parentLayer){

        TreeNode node = new TreeNode(parentLayer, R.layout.list_item_wms_layer);

        for (WMSCapabilities.WMSLayer layer : parentLayer.children) {
            TreeNode childNode = createTreeNode(layer);
            node.addChild(childNode);
        }

        return node;
    }

    /**
     * Adds one top-level node per root layer. updateTreeNodes replaces whatever tree was shown
     * before.
     */
    void populateTreeView(WMSCapabilities capabilities) {

        List<TreeNode> tree = new ArrayList<TreeNode>();

        for (WMSCapabilities.WMSLayer layer : capabilities.root_layers) {
            tree.add(createTreeNode(layer));
        }

        adapter.updateTreeNodes(tree);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity(), R.style.AlertDialogThemeMaterial);


        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.wms_layer_dialog, null);

        TextInputLayout nameTextInput = view.findViewById(R.id.name);
        TextInputLayout descTextInput = view.findViewById(R.id.desc);
        TextInputLayout getCapUrlTextInput = view.findViewById(R.id.get_cap_url);

        MaterialButton fetchLayersButton = view.findViewById(R.id.fetch_layers_btn);
        fetchLayersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = getCapUrlTextInput.getEditText().getText().toString();

                if ( !TextUtils.isEmpty(url) ) {

                    String get_cap_url = url;
                    if ( url.indexOf('?')  == -1 )
                        get_cap_url += "?service=WMS&request=GetCapabilities";
                    else
                        get_cap_url += "&service=WMS&request=GetCapabilities";


                    try {
                        // The result arrives later through the LiveData observer below. Only a
                        // malformed URL is reported here.
                        model.fetch(new URL(get_cap_url));
                    } catch (MalformedURLException e) {
                        Toast.makeText(requireActivity(), R.string.invalid_wms, Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(requireActivity(), R.string.invalid_wms, Toast.LENGTH_SHORT).show();


            }
        });

        // Assigned after the fetch listener is created but before any click can run it, so the
        // listener finds model set.
        model = new ViewModelProvider(requireActivity()).get(FetchWMSCapabilitiesModel.class);

        // Observed with this fragment as lifecycle owner. A null result is reported with a toast
        // and changes no field.
        model.getResult().observe(this, new Observer<WMSCapabilities>() {
            @Override
            public void onChanged(WMSCapabilities capabilities) {
                if ( capabilities != null ) {
                    wmsGetMapUrl = capabilities.url;
                    // The old selection is cleared because it may name a layer that the new server
                    // does not have.
                    selectedLayer = null;
                    populateTreeView(capabilities);
                    wmsVersion = capabilities.version;
                    wmsFormats = capabilities.formats;
                }
                else
                    Toast.makeText(requireActivity(), R.string.invalid_wms_layers, Toast.LENGTH_SHORT).show();
            }
        });


        layer_list = (RecyclerView) view.findViewById(R.id.layer_list);

        // Every node uses LayerViewHolder, whatever its layout.
        TreeViewHolderFactory factory = (v, layout) -> new LayerViewHolder(v);
        adapter = new TreeViewAdapter(factory);

        TreeViewAdapter.OnTreeNodeClickListener nodeClickListener = new TreeViewAdapter.OnTreeNodeClickListener() {
            @Override
            public void onTreeNodeClick(TreeNode treeNode, View view) {
                WMSCapabilities.WMSLayer layer = (WMSCapabilities.WMSLayer) treeNode.getValue();
                // Only leaf layers can be selected; clicks on branch nodes change no selection.
                if ( layer.children.isEmpty() ) {
                    selectedLayer = layer.name;
                    // Format and CRS are fixed when the layer is selected. The CRS set includes
                    // codes inherited from ancestors through getCRS.
                    selectedFormat = selectFormat();
                    selectedCRS = selectCRS(layer.getCRS());
                    // Rebinds every row so the previously ticked radio button is cleared and the
                    // new one is checked.
                    adapter.notifyDataSetChanged();
                }
            }
        };

        adapter.setTreeNodeClickListener(nodeClickListener);

        layer_list.setAdapter(adapter);
        layer_list.setLayoutManager(new LinearLayoutManager(requireContext()));

        builder.setTitle(R.string.wms_layer).setView(view);
        // The null listener only creates the button. The validating handler is set in onShow so
        // that failed checks keep the dialog open.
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



                // getButton returns the button only once the dialog is showing, so the handler is
                // replaced here.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        String title = nameTextInput.getEditText().getText().toString();
                        String desc = descTextInput.getEditText().getText().toString();
                        String url = getCapUrlTextInput.getEditText().getText().toString();

                        if (TextUtils.isEmpty(title)) {
                            nameTextInput.setError(getString(R.string.error_no_name));
                            return;
                        }

                        // The typed URL is only checked for being non-empty. The result uses
                        // wmsGetMapUrl from the fetched capabilities.
                        if (TextUtils.isEmpty(url)) {
                            getCapUrlTextInput.setError(getString(R.string.invalid_wms));
                            return;
                        }

                        // A layer can only be selected after capabilities have arrived, so this
                        // check also requires a completed fetch.
                        if ( selectedLayer == null ) {
                            Toast.makeText(getContext(), R.string.select_wms_layer, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Bundle result = new Bundle();
                        result.putString(EXTRA_TITLE, title);
                        result.putString(EXTRA_DESC, desc);
                        result.putString(EXTRA_URL, wmsGetMapUrl);
                        result.putString(EXTRA_LAYER, selectedLayer);
                        result.putString(EXTRA_FORMAT, selectedFormat);
                        result.putString(EXTRA_CRS, selectedCRS);
                        result.putString(EXTRA_VERSION, wmsVersion);

                        getParentFragmentManager().setFragmentResult(RESULT_KEY, result);

                        dismiss();
                    }

                });
            }
        });



        return dialog;
    }

    /**
     * Inner (non-static) so that bindTreeNode can read the dialog's selectedLayer.
     */
    public class LayerViewHolder extends TreeViewHolder {

        TextView title;
        AppCompatImageView expandIcon;
        RadioButton selected;

        public LayerViewHolder(View itemView) {
            super(itemView);

            title = (TextView)itemView.findViewById(R.id.title);
            expandIcon = (AppCompatImageView) itemView.findViewById(R.id.expand_btn);
            selected = (RadioButton)itemView.findViewById(R.id.layer_selector);
        }

        @Override
        public void bindTreeNode(TreeNode node) {
            super.bindTreeNode(node);

            WMSCapabilities.WMSLayer layer = (WMSCapabilities.WMSLayer) node.getValue();

            // Falls back to the layer's name when it has no Title.
            title.setText(layer.title == null ? layer.name : layer.title);

            // Leaves get a radio button and branches get an expand icon, matching the rule that
            // only leaves are selectable.
            selected.setVisibility(layer.children.isEmpty() ? View.VISIBLE : View.GONE);
            expandIcon.setVisibility(layer.children.isEmpty() ? View.GONE : View.VISIBLE);
            if (!node.isExpanded()) {
                expandIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.ic_plus_white_24dp, null));
            } else {
                expandIcon.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.ic_minus, null));
            }
            // Checked only on the row whose name equals the current selection.
            selected.setChecked(selectedLayer != null && selectedLayer.equals(layer.name));

        }
    }
}
