/*
 * Supplies the Google Cast framework with its configuration. The receiver application id is read
 * from a string resource, and the media options are built with null passed as notification
 * options. The provider offers no additional session providers and returns null instead of a list.
 */
package com.zenvitra.android.musicplayer.util;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.zenvitra.android.R;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(null)
                .build();
        // The receiver id is looked up through the given context each time the framework asks for
        // options.
        return new CastOptions.Builder()
                .setReceiverApplicationId(
                        context.getString(R.string.cast_application_id))
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }

}
