package app.browse;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Pages are 1-based. Resetting returns to startPage, so the next load asks for page 2.
     */
    private int startPage = 1;
    private int currentPage = 1;

    private int visibleThreshold = 5;

    private int previousTotal = 0;
    /**
     * Starts true, so no load fires until the first growth is seen.
     */
    private boolean loading = true;


    LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int firstVisibleItem = layoutManager.getItemCount();
        int totalItemCount = layoutManager.findLastVisibleItemPosition();


        // The count shrank: start paging over
        if (firstVisibleItem < previousTotal) {
            currentPage = this.startPage;
            previousTotal = firstVisibleItem;

            if (firstVisibleItem == 0) {
                loading = true;
            }
        }

        // The count grew: the pending load has finished
        if (loading && (firstVisibleItem > previousTotal)) {
            loading = false;
            previousTotal = firstVisibleItem;
        }



        //load more prematurely depending on threshold
        if (!loading && totalItemCount + visibleThreshold > firstVisibleItem) {
            // The page is incremented before the call. From page 1, onLoadMore receives 2.
            onLoadMore(++currentPage, firstVisibleItem);
            loading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int firstVisibleItem);

    /**
     * Resyncs after the caller loads pages itself. The next request asks for page + 1.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
    }
}
