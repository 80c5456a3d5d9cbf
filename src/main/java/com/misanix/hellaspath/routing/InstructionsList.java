/*
 * Shows a route's turn instructions as a list in a bottom sheet dialog that opens half expanded.
 * newInstance turns the instruction list into JSON under the "instructions" argument, and
 * onViewCreated reads it back into a RecyclerView adapter that draws a divider between rows.
 * Tapping a row passes that instruction to the Listener. onAttach takes the Listener from the
 * target fragment if one is set and otherwise from the host context, and onDetach clears it.
 */
package com.misanix.hellaspath.routing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.misanix.hellaspath.R;
import com.misanix.hellaspath.model.Route;
import com.misanix.hellaspath.ui.AutoExpandBottomSheetDialogFragment;
import com.misanix.hellaspath.utils.Format;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class InstructionsList extends AutoExpandBottomSheetDialogFragment {

    /**
     * Built in onViewCreated from the decoded arguments, and rows index into its list by position.
     */
    private Adapter adapter;
    /**
     * Set in onAttach and nulled in onDetach, so row taps reach it only while the fragment is
     * attached.
     */
    Listener listener;

    @Override
    public void onStart() {
        super.onStart();
        // open the sheet half expanded
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and then no sheet state is
        // set. The lookup runs after super.onStart, when the dialog and its Material
        // design_bottom_sheet container are in place.
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet)
                    .setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
        }
    }


    public interface Listener {
        void onInstructionSelected(Route.Instruction ins);
    }

    /**
     * Instructions travel through the argument Bundle as one JSON string, so they come back as new
     * objects when the fragment is rebuilt. onViewCreated must read the same "instructions" key.
     */
    static InstructionsList newInstance(List<Route.Instruction> instructions) {

        InstructionsList fragment = new InstructionsList();

        Gson gson = new Gson();
        String js = gson.toJson(instructions);
        Bundle args = new Bundle();
        args.putString("instructions", js);

        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_instructions, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        String json = bundle.getString("instructions");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the ArrayList<Route.Instruction> element type,
        // which Gson needs to build Instruction objects instead of generic maps.
        Type instsType = new TypeToken<ArrayList<Route.Instruction>>() {}.getType();
        List<Route.Instruction> items = gson.fromJson(json, instsType);

        adapter = new Adapter(items);

        RecyclerView recyclerView =  view.findViewById(R.id.instruction_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                DividerItemDecoration.VERTICAL);

        // Replaces the default divider drawable with ic_divider, which the decoration then draws
        // between the vertical rows.
        Drawable divDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_divider, null);

        dividerItemDecoration.setDrawable(divDrawable);
        recyclerView.addItemDecoration(dividerItemDecoration);


        recyclerView.setAdapter(adapter);
    }



    public class Adapter extends RecyclerView.Adapter<Adapter.InstructionViewHolder> {

        List<Route.Instruction> items;

        public Adapter(List<Route.Instruction> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public Adapter.InstructionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Create a new view.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_instruction, parent, false);

            return new InstructionViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Adapter.InstructionViewHolder h, int position) {
            // Each field comes from the row's cmd. Its dist is cast to float for
            // Format.distanceShort.
            h.title.setText(items.get(position).cmd.getSymbolString(getContext()));
            h.icon.setImageDrawable(items.get(position).cmd.getDrawable(getContext()));
            h.dist.setText(Format.distanceShort(getContext(), (float)items.get(position).cmd.dist));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class InstructionViewHolder extends RecyclerView.ViewHolder  {
            TextView title, dist;
            AppCompatImageView icon;
            public InstructionViewHolder(@NonNull View v) {
                super(v);

                title = v.findViewById(R.id.title);
                icon = v.findViewById(R.id.icon);
                dist = v.findViewById(R.id.distance);

                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Get element from your data set at this position.

                        int position = getAbsoluteAdapterPosition();
                        // getAbsoluteAdapterPosition gives the row's place in the adapter at click
                        // time, and that position is used as the index into items.
                        listener.onInstructionSelected(items.get(position));

                    }
                });
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);

        // A target fragment takes precedence over the host. Whichever one is used must implement
        // Listener, or the cast throws ClassCastException here.
        Fragment targetFragment = getTargetFragment();

        if ( targetFragment != null ) {
            listener = (Listener)targetFragment;
        }
        else
            listener = (Listener)ctx;
    }


    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }
}
