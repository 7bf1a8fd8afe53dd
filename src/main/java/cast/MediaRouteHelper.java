/*
 * Forwards to the Cast framework's CastButtonFactory with the caller's context, menu and item id,
 * and keeps no state, so it can be called each time a menu is created.
 */
package cast;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.cast.framework.CastButtonFactory;

/**
 * Sets up the cast button in a menu.
 */
public class MediaRouteHelper {

    /**
     * Makes the menu item with this id the cast button and returns it.
     */
    public static MenuItem addMediaRouteMenuItem(Context context, Menu menu, int menuResourceId) {
        return CastButtonFactory.setUpMediaRouteButton(context, menu, menuResourceId);
    }
}
