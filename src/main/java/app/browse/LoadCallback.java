/*
 * Callback for requesting another page and for announcing changed data.
 */
package app.browse;

public interface LoadCallback {
    public void onPageRequested(int visibleItemCount, int totalCount);

    public void onDataChanged();
}
