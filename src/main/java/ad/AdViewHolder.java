/*
 * Each ad row holder has its views bound when it is constructed, with no extra call from the
 * subclass.
 */
package ad;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Base holder of an ad row. Binds the subclass's views, so subclasses need no bind call of their
 * own.
 */
public class AdViewHolder extends RecyclerView.ViewHolder {

    public AdViewHolder(View itemView) {
        super(itemView);
        // This runs before the subclass constructor body continues, so the bound views are ready
        // there.
        ButterKnife.bind(this, itemView);
    }
}
