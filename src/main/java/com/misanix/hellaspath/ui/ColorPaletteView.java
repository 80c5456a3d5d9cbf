/*
 * Shows a grid of ColorButton swatches with at most one checked, and reports the tapped color to a
 * Listener. The colors live in the inner Adapter's list; the public methods delegate to it, and
 * each change triggers a full rebind. The field selected holds the position of the checked swatch
 * (-1 for none) and is compared with each position at bind time. A boolean XML attribute can
 * preload the built-in stock palette.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;
import com.misanix.hellaspath.utils.Units;

import java.util.ArrayList;
import java.util.Arrays;

public class ColorPaletteView extends RecyclerView {

    ColorPaletteView.Adapter adapter;

    Listener listener = null;
    /**
     * An adapter position, not a color; -1 matches no item.
     */
    int selected = -1;

    public void addColor(int color) {
        adapter.addColor(color);
    }

    public void setColors(Integer[] colors) {
        adapter.setColors(colors);
    }

    public Integer[] getColors() {
        return adapter.getColors();
    }

    /**
     * The argument is stored directly in selected, which onBindViewHolder compares with item
     * positions.
     */
    public void setSelection(int color) {
        selected = color;
        adapter.updateSelection();
    }

    public void removeColor(int color ) {
        adapter.removeColor(color);
    }

    /**
     * -1 matches no position, so the rebind unchecks every swatch.
     */
    public void clearSelection() {
        selected = -1;
        adapter.updateSelection();
    }

    public ColorPaletteView(Context context) {
        super(context);
        init(context, null);
    }

    public ColorPaletteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorPaletteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public interface Listener {
        void onPaletteColorSelected(int unit);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * When the first ColorPaletteView styleable attribute is true, the palette starts with
     * STOCK_COLORS; without attributes, as when built in code, it starts empty.
     */
    public void init(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(
                    attrs, R.styleable.ColorPaletteView);

            if (a.getBoolean(0, false))
                adapter = new Adapter(STOCK_COLORS);
            else
                adapter = new Adapter();
            a.recycle();
        }
        else
            adapter = new Adapter();

        setAdapter(adapter);


        // Items are laid out by IconLayoutManager, which is given 32dp converted to pixels.
        setLayoutManager(new IconLayoutManager(context, (int) Units.dpToPixels(context, 32)));
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        ArrayList<Integer> colors  = new ArrayList<>();

        public Adapter() {
            colors = new ArrayList<>();
        }

        public Adapter(Integer[] colors) {
            // Copied into an ArrayList because Arrays.asList is fixed-size and would throw on
            // addColor or removeColor.
            this.colors =  new ArrayList<>(Arrays.asList(colors));
        }

        void setColors(Integer[] colors) {
            this.colors =  new ArrayList<>(Arrays.asList(colors));
            notifyDataSetChanged();
        }

        public void updateSelection() {
            notifyDataSetChanged();
        }

        /**
         * Returns a new array, so callers can keep it after later edits to the palette.
         */
        Integer[] getColors() {
            Integer[] colorsArray = new Integer[colors.size()];
            colors.toArray(colorsArray);
            return colorsArray;
        }

        void addColor(int color) {
            colors.add(color);
            notifyDataSetChanged();
        }

        void removeColor(int color) {
            // indexOf compares boxed values with equals and finds the first match; remove(int)
            // then removes by position. With duplicates only the first is removed, and a missing
            // color changes nothing.
            int index = colors.indexOf(color);
            if(index != -1) {
                colors.remove(index);
                notifyDataSetChanged();
            }

        }

        @Override
        public ColorPaletteView.Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.color_palette_item, parent, false);

            return new ColorPaletteView.Adapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ColorPaletteView.Adapter.ViewHolder holder, int position) {

            holder.icon.setColor(colors.get(position));
            holder.icon.setChecked(position == selected);
            // The position is looked up when the click happens, not captured at bind time, because
            // the holder may be rebound to another position.
            holder.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getChildAdapterPosition(v);
                    selected = pos;
                    adapter.notifyDataSetChanged();
                    // Stores pos again and triggers another rebind, which moves the check mark to
                    // the tapped swatch.
                    setSelection(selected);
                    // The listener gets the color value, not its position.
                    if(listener != null)
                        listener.onPaletteColorSelected(colors.get(pos));
                }
            });


        }


        @Override
        public int getItemCount() {
            return colors.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public final ColorButton icon;

            public ViewHolder(View view) {
                super(view);

                icon = (ColorButton) view.findViewById(R.id.icon);


            }
        }
    }

    // Stock palette of colors

    private static final Integer[] STOCK_COLORS = new Integer[] {
            0xfff44336,
            0xffE91E63,
            0xffFF2C93,
            0xff9C27B0,
            0xff673AB7,
            0xff3F51B5,
            0xff2196F3,
            0xff03A9F4,
            0xff00BCD4,
            0xff009688,
            0xff4CAF50,
            0xff8BC34A,
            0xffcddc39,
            0xffFFEB3B,
            0xffFFC107,
            0xffFF9800,
            0xff795548,
            0xff607d8b,
            0xff9e9e9e,
            0xffFFFFFF,
            0xff000000
    };
}
