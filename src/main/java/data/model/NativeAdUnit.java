/*
 * Native ad unit whose small flag is fixed at construction.
 */
package data.model;

public class NativeAdUnit extends AdUnit {

    private boolean small;

    public NativeAdUnit(boolean small) {
        this.small = small;
    }

    public boolean isSmall() {
        return small;
    }
}
