/*
 * Holds an ordered list of media ids, with a page-size limit and a loaded flag.
 */
package app.media;

import java.util.ArrayList;

public class MediaIdList {
    public final ArrayList<String> ids = new ArrayList<>();
    public final int limit;
    
    public boolean loaded = false;
    
    public MediaIdList(int limit) {
        this.limit = limit;
    }
}
