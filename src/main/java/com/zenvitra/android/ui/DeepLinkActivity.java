/*
 * Receives deep link launches and does nothing visible. When the launching intent carries a URI,
 * dispatch is handed to a delegate built on the playback registry. Otherwise a local broadcast
 * reports the failure. The activity finishes in both cases without setting a content view.
 */
package com.zenvitra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.airbnb.deeplinkdispatch.DeepLinkHandler;

import app.playback3.PlaybackDeepLinkDelegate;
import app.playback3.PlaybackDeepLinkModule;
import app.playback3.PlaybackDeepLinkRegistry;

@DeepLinkHandler(PlaybackDeepLinkModule.class)
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null intent and an intent without data are both treated as a missing URI.
        Uri uri = getIntent() != null ? getIntent().getData() : null;
        if (uri == null) {
            // Report the failed dispatch to local deep link listeners
            Intent intent = new Intent();
            intent.setAction("com.airbnb.deeplinkdispatch.DEEPLINK_ACTION");
            // The URI extra is an empty string because there is no URI to report.
            intent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_URI", "");
            intent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_SUCCESSFUL", false);
            intent.putExtra("com.airbnb.deeplinkdispatch.EXTRA_ERROR_MESSAGE", "No Uri in given activity's intent.");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            PlaybackDeepLinkDelegate delegate = new PlaybackDeepLinkDelegate(new PlaybackDeepLinkRegistry());
            delegate.dispatchFrom(this);
            finish();
        }
        finish();
    }

}
