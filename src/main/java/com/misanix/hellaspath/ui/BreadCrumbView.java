/*
 * Shows a horizontal, scrollable trail of folder crumbs, backed by a RecyclerView over a stack of
 * (id, name) entries. addFolder pushes an entry and scrolls to it, popFolder removes the last one
 * and returns its id, and tapping an earlier crumb cuts the stack back to that crumb and reports
 * its id to the Listener. An entry with id 0 is drawn as a home icon with no text. The strip
 * becomes visible when a non-zero id is pushed and is hidden whenever a pop or tap leaves a single
 * entry.
 */
package com.misanix.hellaspath.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.misanix.hellaspath.R;

import java.util.ArrayList;
import java.util.List;

public class BreadCrumbView extends FrameLayout {

    private RecyclerView list;
    private Adapter adapter;

    /**
     * May stay null; every click handler checks it before calling.
     */
    Listener listener = null;

    public BreadCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    void init(Context context) {
        list = new RecyclerView(context);
        list.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new Adapter();
        list.setAdapter(adapter);

        addView(list);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * For example, pushing home (id 0) leaves visibility unchanged, while pushing folder id 7
     * afterwards shows the strip.
     */
    public void addFolder(long id, String name) {

        adapter.addFolder(id, name);
        // The newest crumb is the last adapter item, so scroll it into view.
        list.scrollToPosition(adapter.getItemCount()-1);

        if(id != 0)
            setVisibility(View.VISIBLE);
    }

    /**
     * The stack must not be empty, otherwise items.get(-1) in the adapter throws
     * IndexOutOfBoundsException.
     */
    public long popFolder() {

        long id = adapter.popFolder();

        list.scrollToPosition(adapter.getItemCount()-1);

        // Popping from [home, A] leaves [home], so only the root crumb is left and the strip is
        // hidden.
        if(adapter.items.size() == 1)
            setVisibility(View.GONE);

        return id;
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        /**
         * Index 0 is the root crumb and the last index is the current folder.
         */
        private List<FolderItem> items = new ArrayList<>();

        public Adapter() {
        }

        public void addFolder(long id, String name)
        {
            items.add(new FolderItem(id, name));
            // A full refresh is needed because the previous last crumb must be rebound from plain
            // to underlined text.
            notifyDataSetChanged();
        }

        public long popFolder() {

            // The id is read before the entry is removed so it can be returned.
            long id = items.get(items.size()-1).id;
            items.remove(items.size()-1);
            notifyDataSetChanged();

            return id;
        }

        @Override
        public BreadCrumbView.Adapter.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {

            // Create a new view.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bread_crumb_item, parent, false);

            return new BreadCrumbView.Adapter.ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(BreadCrumbView.Adapter.ViewHolder holder, int position) {

            FolderItem item = items.get(position);

            String name = item.name;

            // The home crumb shows only its icon, and its text is cleared so a recycled holder
            // does not keep an old name.
            if(item.id == 0) {
                holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_home, null));
                holder.textView.setText(null);
            }
            else {
                // The last crumb is the current folder and gets plain text; earlier crumbs are
                // underlined to mark them as tappable.
                if (position == items.size() - 1)
                    holder.getTextView().setText(name);
                else {
                    SpannableString spanString = new SpannableString(name);
                    // The underline spans the whole name, so name must be non-null or length()
                    // throws.
                    spanString.setSpan(new UnderlineSpan(), 0, name.length(), 0);
                    holder.textView.setText(spanString);
                }

                holder.icon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keyboard_arrow_right_black_24dp, null));
            }

        }

        /**
         * Keeps items 0..position inclusive; for [home, A, B, C] and position 1, subList(2, 4) is
         * cleared, leaving [home, A].
         */
        void removeToPosition(int position) {

            items.subList(position + 1, items.size()).clear();
            if(items.size() == 1)
                BreadCrumbView.this.setVisibility(View.GONE);
            notifyDataSetChanged();

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView textView;
            private final ImageView icon;

            public ViewHolder(View view) {
                super(view);

                textView = (TextView)view.findViewById(R.id.crumb_title);
                icon = view.findViewById(R.id.crumb_image);

                icon.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the icon at position 0 reacts: it cuts the trail back to the root
                        // and reports id 0.
                        int pos = getBindingAdapterPosition();
                        if (pos == 0) {
                            adapter.removeToPosition(pos);
                            if(listener != null)
                                listener.onSelectFolder(0);
                        }
                    }
                });

                textView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getBindingAdapterPosition();
                        FolderItem item = items.get(pos);

                        // Tapping the last crumb does nothing; an earlier crumb truncates the
                        // trail and reports its own id, read before truncation.
                        if (pos < items.size() - 1) {
                            removeToPosition(pos);
                            if(listener != null)
                                listener.onSelectFolder(item.id);
                        }
                    }
                });

            }

            public TextView getTextView() {
                return textView;
            }
        }

    }

    /**
     * Plain id/name pair; id 0 marks the home crumb.
     */
    static class FolderItem {
        long id;
        String name;

        public FolderItem(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Receives the id of the crumb the user navigated back to.
     */
    public interface Listener {
        void onSelectFolder(long id);
    }

}
