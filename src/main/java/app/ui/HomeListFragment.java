/*
 * Grid that uses a RankedAdapter with this fragment as its item action and favorite listener, both
 * attached before the adapter field is assigned.
 */
package app.ui;

import com.zenvitra.android.ui.adapter.RankedAdapter;
import com.zenvitra.android.ui.fragment.MediaGridFragment;

public class HomeListFragment
        extends MediaGridFragment {

    @Override
    protected void initAdapter() {
        RankedAdapter rankedAdapter = new RankedAdapter(getActivity());
        rankedAdapter.setItemActionListener(this);
        rankedAdapter.setOnFavoriteListener(this);
        adapter = rankedAdapter;
    }
}
