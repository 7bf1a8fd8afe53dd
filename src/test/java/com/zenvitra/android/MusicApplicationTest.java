/*
 * Checks that starting the app under Robolectric builds MusicApplication, the class the manifest
 * names, with the context holder set. It also checks that each singleton the app relies on returns
 * a non-null instance from getInstance once the app is up.
 */
package com.zenvitra.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.media.FavoritesManager;
import app.media.MediaLibrary;
import app.playback2.ApiClient;
import app.playback2.AppSettings;
import app.playback2.ImageLoader;
import app.playback2.PartnerApi;
import app.playback2.PlayQueue;
import app.playback2.TrackReporter;
import core.AppContextHolder;
import download.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicApplicationTest {

    @Test
    public void theStartCreatesEverySingleton() {
        // Robolectric creates the application class declared in the manifest, so this fails if the
        // manifest names a different class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MusicApplication);
        assertNotNull(AppContextHolder.getInstance().getContext());
        assertNotNull(AppSettings.getInstance());
        assertNotNull(ApiClient.getInstance());
        assertNotNull(ImageLoader.getInstance());
        assertNotNull(TaskExecutor.getInstance());
        assertNotNull(PlayQueue.getInstance());
        assertNotNull(TrackReporter.getInstance());
        assertNotNull(PartnerApi.getInstance());
        assertNotNull(FavoritesManager.getInstance());
        assertNotNull(MediaLibrary.getInstance());
    }
}
