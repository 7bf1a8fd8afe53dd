/*
 * Lists the users who loved a track, showing each user's full name and how long ago they loved it
 * on alternating row colors. Row taps go to the base listener with the position read at tap time.
 */
package com.zenvitra.android.ui.adapter;

import android.text.format.DateUtils;
import android.view.View;

import data.model.UserProfile;

import com.zenvitra.android.R;

public class TrackUserListAdapter extends UserListAdapter {
  public TrackUserListAdapter() {
    super(R.layout.track_user_list_item);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    UserProfile user = items.get(position);
    holder.titleView.setText(user.getFullName());
    holder.subTitleView.setText(DateUtils.getRelativeTimeSpanString(user.getLovedTimestamp()));
    // Odd positions are light grey and even ones white, so row 0 is white and row 1 grey. Both
    // colors are set on every bind because rows are recycled.
    holder.itemView.setBackgroundResource(position % 2 == 1 ? R.color.light_grey : android.R.color.white);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onItemClick(v, holder.getAdapterPosition());
        }
      }
    });
  }
}
