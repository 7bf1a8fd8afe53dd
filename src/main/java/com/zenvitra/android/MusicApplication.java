/*
 * Application.onCreate runs once per process, before any activity, service or receiver is created,
 * so every singleton below is ready when those components start. Each one gets the application
 * object as its context, except TaskExecutor, whose initialize takes none.
 */
package com.zenvitra.android;

import android.app.Application;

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

/**
 * Creates the app's singletons when the process starts, in the order their constructors need
 * them: the API client before the favorites, and the favorites before the media library.
 */
public class MusicApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so any later init that reads AppContextHolder finds the context.
        AppContextHolder.init(this);
        AppSettings.init(this);
        ApiClient.init(this);
        ImageLoader.init(this);
        TaskExecutor.initialize();
        PlayQueue.init(this);
        TrackReporter.init(this);
        PartnerApi.init(this);
        FavoritesManager.initialize(this);
        MediaLibrary.init(this);
    }
}
