/*
 * Supplies subclasses with the API client, media library and settings singletons, and with the
 * hosting activity typed as MediaBrowseCallbacks. onAttach sets host before onActivityCreated
 * fetches the singletons and then calls the updateHeader hook, so an override of that hook can use
 * both. updateActionBar colors the toolbar and status bar from a session, using its light and dark
 * colors.
 */
package com.zenvitra.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.playback2.ApiClient;
import app.playback2.AppSettings;
import app.playback2.UriRouter;
import app.media.MediaLibrary;
import app.ui.MediaBrowseCallbacks;

import com.zenvitra.android.ui.BaseNavigationActivity;

import api.ApiSession;

/**
 * Base fragment. Shared singletons are fetched in onActivityCreated, and the hosting activity is
 * kept in host while attached.
 */
public class BaseFragment extends Fragment {

    protected MediaLibrary libraryStore;
    protected AppSettings sessionManager;
    protected MediaBrowseCallbacks host;

    protected ApiClient apiClient;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        apiClient = ApiClient.getInstance();
        libraryStore = MediaLibrary.getInstance();
        sessionManager = AppSettings.getInstance();

        // Called last, so overrides can read apiClient, libraryStore and sessionManager.
        updateHeader();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is read through getActivity() rather than the parameter; a host that does
        // not implement MediaBrowseCallbacks makes this cast throw ClassCastException.
        host = (MediaBrowseCallbacks) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Empty hook; subclasses override it to set their toolbar title.
     */
    protected void updateHeader() {}

    protected void updateActionBar(ApiSession apiSession) {
        // Other host activities leave both bar colors unchanged.
        if (getActivity() instanceof BaseNavigationActivity) {
            BaseNavigationActivity activity = (BaseNavigationActivity) getActivity();
            activity.setToolbarColor(UriRouter.lightColorFor(apiSession));
            activity.setStatusBarColor(UriRouter.darkColorFor(apiSession));
        }
    }
}
