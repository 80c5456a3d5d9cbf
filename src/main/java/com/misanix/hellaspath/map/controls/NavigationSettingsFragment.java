/*
 * Hosts the tracking settings in a bottom sheet. onCreateView inflates the view. onViewCreated
 * then puts a TrackingSettingsFragment into fragment_container through the child fragment manager
 * and makes the close button dismiss the sheet.
 */
package com.misanix.hellaspath.map.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.databinding.FragmentNavigationSettingsBinding;
import com.misanix.hellaspath.settings.TrackingSettingsFragment;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;

public class NavigationSettingsFragment extends AutoExpandBottomSheetDialogFragment {

    /**
     * Set in onCreateView, which runs before onViewCreated reads closeBtn from it.
     */
    FragmentNavigationSettingsBinding binding;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        FragmentManager fm = getChildFragmentManager();

        FragmentTransaction transaction = fm.beginTransaction();
        // replace keeps a single settings fragment in the container, even when onViewCreated runs
        // again.
        transaction.replace(R.id.fragment_container, new TrackingSettingsFragment()).commit();

        binding.closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentNavigationSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
