/*
 * Shows a list of user profiles in one item layout chosen by the caller, with name, username,
 * picture and, when the layout has one, a follow toggle. Callers fill the list with addItem and
 * clear, and receive row and button taps through an optional ItemActionListener set with
 * setListener.
 */
package com.zenvitra.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.playback2.ImageLoader;

import butterknife.BindView;
import butterknife.ButterKnife;

import data.model.UserProfile;

import com.zenvitra.android.R;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.title)
        TextView titleView;

        @BindView(R.id.subtitle)
        TextView subTitleView;

        /**
         * These two fields are optional, so the same holder works with layouts that lack a picture
         * or a follow button; such fields stay null.
         */
        @Nullable
        @BindView(R.id.profile_picture)
        ImageView imageView;

        @Nullable
        @BindView(R.id.toggle_follow)
        Button toggleFollowButton;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface ItemActionListener {
        void onItemClick(View view, int position);
        void onToggleFollowClick(View view, int position);
    }

    /**
     * addItem and clear change this list without notifying observers.
     */
    protected final ArrayList<UserProfile> items = new ArrayList<>();
    private final int layoutResId;

    @Nullable
    protected ItemActionListener listener;

    public UserListAdapter(@LayoutRes int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean addItem(UserProfile user) {
        return items.add(user);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Returns null for an index outside the list, such as -1, instead of throwing.
     */
    public UserProfile getItem(int position) {
        return position >= 0 && position < getItemCount() ? items.get(position) : null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final UserProfile user = items.get(position);

        holder.titleView.setText(user.getFullName());
        holder.subTitleView.setText(user.getUsername());

        // ImageLoader
        ImageLoader.getInstance().loadImageRaw(user.getUserPic(), holder.imageView);

        // Background
        holder.itemView.setBackgroundResource(position % 2 == 1 ? R.color.light_grey : android.R.color.white);
        // The background set above alternates by position: odd positions such as 3 are light grey
        // and even ones white. The click reports getAdapterPosition at tap time rather than the
        // bound position, so it stays correct after items move; it is -1 (NO_POSITION) for a row
        // no longer in the adapter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });

        // Only layouts with a follow button get this step. Its label reads unfollow for a friend
        // and follow otherwise.
        if (holder.toggleFollowButton != null) {
            holder.toggleFollowButton.setText(user.isFriend() ? R.string.unfollow : R.string.follow);
            holder.toggleFollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onToggleFollowClick(view, holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the layout passed to the constructor, whatever the view type.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutResId, parent, false);
        return new ViewHolder(view);
    }

    public void setListener(@Nullable  ItemActionListener listener) {
        this.listener = listener;
    }
}
