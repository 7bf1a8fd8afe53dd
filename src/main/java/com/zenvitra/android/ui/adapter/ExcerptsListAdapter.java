/*
 * Shows a list of Blog excerpts, each row giving the title, the description in quotes and how long
 * ago it was posted. setExcerpts replaces the list, RecyclerView then asks for rows through
 * getItemCount, onCreateViewHolder and onBindViewHolder, and a row click passes its Blog to an
 * optional OnExcerptClickListener. setExcerpts calls no notify method, so the caller must refresh
 * the adapter after it.
 */
package com.zenvitra.android.ui.adapter;

import android.support.v4.media.MediaMetadataCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.Blog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvitra.android.R;

import java.util.ArrayList;
import java.util.List;

public class ExcerptsListAdapter extends RecyclerView.Adapter<ExcerptsListAdapter.ExcerptViewHolder> {

    /**
     * The adapter owns this list and only fills it by copying, so later changes to a caller's list
     * do not reach it.
     */
    private final List<Blog> excerpts = new ArrayList<>();
    private OnExcerptClickListener listener;

    @Override
    public int getItemCount() {
        return excerpts.size();
    }

    static class ExcerptViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.excerpts_item_name) TextView name;
        @BindView(R.id.excerpts_item_time) TextView time;
        @BindView(R.id.excerpts_item_text) TextView text;

        public ExcerptViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(ExcerptViewHolder holder, int position) {
        final Blog blog = excerpts.get(position);
        MediaMetadataCompat metadata = blog.metadata;
        holder.name.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        // Plain string joining turns a missing description into the word null inside the quotes.
        holder.text.setText("\"" + metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION) + "\"");
        long posted = metadata.getLong("com.zenvitra.android.DATE_POSTED");
        // A missing date reads as 0 and is skipped, which leaves the time view as it was for a
        // recycled row.
        if (posted > 0) {

            // Measured from now in milliseconds: a post one hour old shows a phrase such as "1
            // hour ago".
            holder.time.setText(
                    DateUtils.getRelativeTimeSpanString(posted));
        }
        // The lambda captures this row's Blog, and the listener is checked when clicked, so it may
        // be set after binding.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onExcerptClick(blog);
            }
        });

    }


    @Override
    public ExcerptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.excerpts_list_item, parent, false);
        return new ExcerptViewHolder(itemView);
    }

    public void setOnExcerptClickListener(OnExcerptClickListener listener) {
        this.listener = listener;
    }

    public void setExcerpts(List<Blog> excerpts) {
        this.excerpts.clear();
        // Clearing first means a call with an empty list empties the adapter.
        this.excerpts.addAll(excerpts);
    }

    public interface OnExcerptClickListener {
        void onExcerptClick(Blog blog);
    }
}
