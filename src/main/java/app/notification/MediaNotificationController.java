/*
 * Builds the foreground media notification for MusicService and receives the broadcasts its
 * buttons send. It follows the service's media session through a MediaControllerCompat:
 * controllerCallback stores each new playbackState and mediaMetadata and reposts the notification
 * under id 412, or ends it when playback stops or goes idle. Button broadcasts are restricted to
 * this package, and onReceive turns them into transport-control calls. startNotification needs a
 * session token to be present already, because it uses mediaController directly. stopNotification
 * undoes its registrations, and the started flag guards both and also gates reposts from the
 * asynchronous artwork load.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.playback2.AppSettings;
import app.playback2.ImageLoader;
import app.util.NetworkUtils;

import logging.Logger;

import com.zenvitra.android.R;
import com.zenvitra.android.musicplayer.service.MusicService;
import com.zenvitra.android.ui.MusicPlayerActivity;

import com.squareup.picasso.Picasso;
import picasso.Target;

/**
 * The same instance is passed to registerReceiver in startNotification and to unregisterReceiver
 * in stopNotification, so it receives button broadcasts only while the notification is started.
 */
public class MediaNotificationController extends BroadcastReceiver
{
	/**
	 * Supplies the context for intents, resources and system services, the session token, and the
	 * startForeground and stopForeground calls.
	 */
	private final MusicService service;
	private NotificationManager notificationManager;

	private PendingIntent pauseIntent;
	private PendingIntent playIntent;
	private PendingIntent prevIntent;
	private PendingIntent nextIntent;
	private PendingIntent stopIntent;
	private PendingIntent rateIntent;
	private PendingIntent stopCastingIntent;

	private MediaControllerCompat mediaController;
	private MediaSessionCompat.Token sessionToken;
	private MediaControllerCompat.TransportControls transportControls;

	/**
	 * Cached copies of the session's state; startNotification and controllerCallback refresh them,
	 * and every build reads them, so a notification never queries the controller itself.
	 */
	private PlaybackStateCompat playbackState;
	private MediaMetadataCompat mediaMetadata;

	/**
	 * True between startNotification and stopNotification; it decides whether a new controller
	 * gets the callback and whether setShowCompactActions or a finished artwork load may post.
	 */
	private boolean started = false;
	/**
	 * When set while not playing, the notification becomes dismissable and shows a cancel button.
	 */
	private boolean showCompactActions = false;

	public MediaNotificationController(MusicService service)
	{
		this.service = service;
		// Runs before anything else so that mediaController and transportControls exist whenever
		// the service already has a session token.
		updateSessionToken();

		notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
		this.createNotificationChannel();

		String pkg = service.getPackageName();

		// All these broadcasts share request code 100 but stay separate PendingIntents because
		// their actions differ; setPackage keeps delivery inside this app.
		pauseIntent = PendingIntent.getBroadcast(service, 100,
				                                               new Intent("com.zenvitra.android.PAUSE")
						                                                       .setPackage(pkg),
				                                               PendingIntent.FLAG_IMMUTABLE);
		playIntent = PendingIntent.getBroadcast(service, 100,
				                                             new Intent("com.zenvitra.android.PLAY")
						                                                     .setPackage(pkg),
				                                             PendingIntent.FLAG_IMMUTABLE);
		prevIntent = PendingIntent.getBroadcast(service, 100,
				                                             new Intent("com.zenvitra.android.PREV")
						                                                     .setPackage(pkg),
				                                             PendingIntent.FLAG_IMMUTABLE);
		nextIntent = PendingIntent.getBroadcast(service, 100,
				                                             new Intent("com.zenvitra.android.NEXT")
						                                                     .setPackage(pkg),
				                                             PendingIntent.FLAG_IMMUTABLE);
		stopIntent = PendingIntent.getBroadcast(service, 100,
				                                             new Intent("com.zenvitra.android.STOP")
						                                                     .setPackage(pkg),
				                                             PendingIntent.FLAG_IMMUTABLE);
		rateIntent = PendingIntent.getBroadcast(service, 100,
				                                             new Intent("com.zenvitra.android.RATE")
						                                                     .setPackage(pkg),
				                                             PendingIntent.FLAG_IMMUTABLE);

		stopCastingIntent = PendingIntent.getBroadcast(service, 100,
				                                                    new Intent("com.zenvitra.android.STOP_CASTING")
						                                                            .setPackage(pkg),
				                                                    PendingIntent.FLAG_IMMUTABLE);

		// Removes any notification this app still has posted before this controller posts its own.
		notificationManager.cancelAll();
	}

	/**
	 * Opens the player activity, with SINGLE_TOP reusing an instance already on top;
	 * FLAG_UPDATE_CURRENT replaces the extras of the existing request-code-100 PendingIntent, so
	 * the current track's description is delivered.
	 */
	private PendingIntent createContentIntent(MediaDescriptionCompat description)
	{
		Intent openUI = new Intent(service, MusicPlayerActivity.class);
		openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		openUI.putExtra("com.zenvitra.android.EXTRA_START_FULLSCREEN", true);
		if (description != null)
			openUI.putExtra("com.zenvitra.android.CURRENT_MEDIA_DESCRIPTION", description);

		return PendingIntent.getActivity(service, 100, openUI, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * addCastingInfo must run before addActions so that the stop-casting action sits at index 0
	 * and the compact indices start after it; loadArtwork runs last because its callback reposts
	 * this same builder.
	 */
	private android.app.Notification buildNotification()
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				service, "music_service");

		Bitmap artBitmap = BitmapFactory.decodeResource(service.getResources(), R.drawable.default_notification_large_icon);

		int playPauseIcon = isPlaying() ? R.drawable.ic_stat_player_play : R.drawable.ic_stat_player_pause;

		builder
				.setColor(Color.DKGRAY)
				.setLargeIcon(artBitmap)
				.setSmallIcon(playPauseIcon)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

		addMetadata(builder);
		addCastingInfo(builder);
		addActions(builder);

		loadArtwork(builder);

		return builder.build();
	}

	/**
	 * The channel id must match the "music_service" id used in buildNotification; low importance
	 * with vibration, lights and badge off keeps updates silent.
	 */
	private void createNotificationChannel()
	{
		//
		// Create notification channels for API level 26+
		//
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		// Creating a channel that already exists with this id does not duplicate it, so calling
		// this on every construction is harmless.
		NotificationChannel channel = new NotificationChannel("music_service", service.getString(R.string.notification_title),
				                                                      NotificationManager.IMPORTANCE_LOW);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel.setShowBadge(false);
		channel.enableVibration(false);
		channel.enableLights(false);
		NotificationManager manager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null)
			manager.createNotificationChannel(channel);
	}

	/**
	 * Buffering counts as playing, so the pause button is offered while buffering; a missing state
	 * counts as not playing.
	 */
	private boolean isPlaying()
	{
		if (playbackState == null)
			return false;

		return playbackState.getState() == PlaybackStateCompat.STATE_PLAYING || playbackState.getState() == PlaybackStateCompat.STATE_BUFFERING;
	}

	private void addCastingInfo(NotificationCompat.Builder builder)
	{
		// A CAST_NAME string in the session extras marks an active cast; without it no subtext or
		// action is added.
		if (mediaController == null || mediaController.getExtras() == null)
			return;

		String deviceName = mediaController.getExtras().getString("CAST_NAME");
		if (deviceName != null)
		{
			builder.setSubText(service.getResources().getString(R.string.casting_to_device, deviceName));
			// This action is added before addActions runs, so it takes index 0 and pushes every
			// media action up by one.
			builder.addAction(R.drawable.ic_stop_thin, "", stopCastingIntent);
		}
	}

	private void addMetadata(NotificationCompat.Builder builder)
	{
		if (mediaMetadata == null)
			return;

		MediaDescriptionCompat description = mediaMetadata.getDescription();

		if (description != null)
		{
			builder
					.setContentIntent(createContentIntent(description))
					.setContentTitle(description.getTitle())
					.setContentText(description.getSubtitle());
		}
	}

	private void loadArtwork(NotificationCompat.Builder builder)
	{
		// Without an icon URI the default large icon set in buildNotification stays.
		if (mediaMetadata == null || mediaMetadata.getDescription() == null)
			return;

		final Uri artUri = mediaMetadata.getDescription().getIconUri();
		if (artUri == null)
			return;
		// Keeps the state this build used, so the callback can tell by reference whether a newer
		// state has arrived since.
		final PlaybackStateCompat builtState = playbackState;

		// Runs asynchronously and may finish after the track has changed, the state has changed
		// or the notification was stopped; the callback below checks for that before posting.
		ImageLoader.getInstance().loadOffline(artUri, new Target()
		{
			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from)
			{
				// A later build carries the newer state and loads the art again for itself.
				if (builtState == playbackState && mediaMetadata != null && mediaMetadata.getDescription() != null)
				{
					// Make sure the URI is still the same
					Uri currentArtUri = mediaMetadata.getDescription().getIconUri();
					if (!artUri.equals(currentArtUri))
						return;

					// A recycled bitmap can no longer be drawn, so it is not attached.
					if (bitmap != null && !bitmap.isRecycled())
					{
						builder.setLargeIcon(bitmap);
						try
						{
							// Same id as startForeground, so this replaces the foreground
							// notification instead of adding a second one; a stopped one stays
							// removed.
							if (started)
								notificationManager.notify(412, builder.build());
						}
						catch (RuntimeException ignored)
						{
						}
					}
				}
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable)
			{
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable)
			{
			}
		});
	}

	/**
	 * Without a playback state, no media actions, style or timestamp are set.
	 */
	private void addActions(NotificationCompat.Builder builder)
	{
		if (playbackState == null)
			return;

		// Indices count the actions in insertion order, after any added before this method (the
		// stop-casting action), for the compact media view.
		int backIdx = -1, playPauseIdx = -1, skipIdx = -1;
		// For example, ix starts at 1 while casting and at 0 otherwise.
		int ix = builder.mActions.size();
		if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0)
		{
			builder.addAction(R.drawable.ic_previous, "", prevIntent);
			backIdx = ix++;
		}
		int playPauseActionIcon;
		PendingIntent playPauseIntent;
		if (isPlaying())
		{
			playPauseActionIcon = R.drawable.ic_pause;
			playPauseIntent = pauseIntent;
		}
		else
		{
			playPauseActionIcon = R.drawable.ic_play;
			playPauseIntent = playIntent;
		}
		builder.addAction(new NotificationCompat.Action(playPauseActionIcon, "", playPauseIntent));
		playPauseIdx = ix++;

		if ((playbackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0)
		{
			builder.addAction(R.drawable.ic_next, "", nextIntent);
			skipIdx = ix++;
		}

		// The heart action is added after the three media actions and is never part of the compact
		// view.
		if (AppSettings.getInstance().isLoggedIn() && mediaMetadata != null)
		{
			// A missing rating key reads as 0, which shows the empty heart.
			boolean isLoved = mediaMetadata.getLong("com.zenvitra.android.HEART_RATING") > 0;
			builder.addAction(
					isLoved ? R.drawable.ic_heart_off : R.drawable.ic_heart_off_empty, "", rateIntent);
		}

		// Example: with both skip actions supported the array is {0,1,2} ({1,2,3} while casting);
		// with only next supported it is {0,1}.
		int[] compactActions = new int[]{playPauseIdx};

		if (backIdx != -1 && skipIdx != -1)
			compactActions = new int[]{backIdx, playPauseIdx, skipIdx};
		else if (skipIdx != -1)
			compactActions = new int[]{playPauseIdx, skipIdx};
		else if (backIdx != -1)
			compactActions = new int[]{backIdx, playPauseIdx};

		// The cancel button and a non-ongoing notification are only used when compact actions are
		// requested and playback is not running.
		boolean useCompactView = showCompactActions && !isPlaying();

		androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
				                                      .setShowActionsInCompactView(compactActions)
				                                      .setShowCancelButton(useCompactView)
				                                      .setCancelButtonIntent(stopIntent)
				                                      .setMediaSession(sessionToken);
		// The delete intent sends the STOP broadcast when a dismissable notification is swiped
		// away.
		builder.setStyle(mediaStyle).setOngoing(!useCompactView).setDeleteIntent(stopIntent);

		if (playbackState.getState() == android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING && playbackState.getPosition() >= 0)
		{
			// Position extrapolated from the last update, so the chronometer shows elapsed time
			long timeDiff = (long)(playbackState.getPosition() + (int)(SystemClock.elapsedRealtime() - playbackState.getLastPositionUpdateTime()) * playbackState.getPlaybackSpeed());
			builder
					.setWhen(System.currentTimeMillis() - timeDiff).setShowWhen(true).setUsesChronometer(true);
		}
		else
		{
			// Any other state clears the timestamp, so no stale elapsed time is shown.
			builder
					.setWhen(0).setShowWhen(false).setUsesChronometer(false);
		}
	}

	/**
	 * Rebuilds from the cached state and reposts under foreground id 412; RuntimeExceptions from
	 * notify are swallowed so they do not propagate into the controller callback.
	 */
	private void updateNotification()
	{
		Notification notification = buildNotification();
		try
		{
			notificationManager.notify(412, notification);
		}
		catch (RuntimeException ignored)
		{
		}
	}

	/**
	 * Acts only when the service's token differs from the held one: it detaches the callback from
	 * the old controller and builds a new one. If the new token is null, the old controller stays
	 * assigned but without the callback.
	 */
	private void updateSessionToken()
	{
		MediaSessionCompat.Token freshToken = service.getSessionToken();
		if ((sessionToken == null && freshToken != null) || (sessionToken != null && !sessionToken.equals(freshToken)))
		{
			if (mediaController != null)
			{
				mediaController.unregisterCallback(controllerCallback);
			}
			sessionToken = freshToken;

			if (sessionToken != null)
			{
				mediaController = new MediaControllerCompat(service, sessionToken);
				transportControls = mediaController.getTransportControls();
				if (started)
				{
					// When stopped, registration is left to startNotification so callbacks never
					// arrive for a stopped notification.
					mediaController.registerCallback(controllerCallback);
				}
			}
		}
	}

	/**
	 * Takes effect immediately when started; otherwise the value is used by the next build.
	 */
	public void setShowCompactActions(boolean value)
	{
		showCompactActions = value;

		if (started)
			updateNotification();
	}

	/**
	 * Each button action maps to one call on the current session's transport controls; unmatched
	 * actions are only logged.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();

		Logger.log("Received intent with action " + action);
		switch (action)
		{
			case "com.zenvitra.android.PLAY":
				transportControls.play();
				break;
			case "com.zenvitra.android.PAUSE":
				transportControls.pause();
				break;
			case "com.zenvitra.android.NEXT":
				transportControls.skipToNext();
				break;
			case "com.zenvitra.android.PREV":
				transportControls.skipToPrevious();
				break;
			case "com.zenvitra.android.STOP":
				transportControls.stop();
				break;
			case "com.zenvitra.android.RATE":
				// Rating needs the network, so while offline a toast is shown and no action is
				// sent.
				if (!NetworkUtils.isOnline(service))
				{
					Toast.makeText(service, R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();
				}
				else
				{
					transportControls.sendCustomAction("com.zenvitra.android.ACTION_TOGGLE_RATING", null);
				}
				break;
			// Casting is stopped by the service itself through a command intent;
			// ContextCompat.startForegroundService picks startForegroundService on API 26+ and
			// startService before that.
			case "com.zenvitra.android.STOP_CASTING": {
				Intent cmdIntent = new Intent(context, MusicService.class);
				cmdIntent.setAction("com.zenvitra.android.ACTION_CMD");
				cmdIntent.putExtra("CMD_NAME", "com.zenvitra.android.STOP_CASTING");
				ContextCompat.startForegroundService(service, cmdIntent);
				break;
			}
			default:
				Logger.log("Unknown intent ignored. Action=" + action);
		}
	}

	/**
	 * The first call reads the controller's current metadata and state and registers the callback
	 * and receiver. Every call, repeats included, rebuilds the notification and calls
	 * startForeground again.
	 */
	public void startNotification()
	{
		if (!started)
		{
			mediaMetadata = mediaController.getMetadata();
			playbackState = mediaController.getPlaybackState();

			mediaController.registerCallback(controllerCallback);

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zenvitra.android.NEXT");
			filter.addAction("com.zenvitra.android.PAUSE");
			filter.addAction("com.zenvitra.android.PLAY");
			filter.addAction("com.zenvitra.android.PREV");
			filter.addAction("com.zenvitra.android.STOP");
			filter.addAction("com.zenvitra.android.RATE");
			filter.addAction("com.zenvitra.android.STOP_CASTING");

			// From Android 13 a receiver for the app's own broadcasts must say it is not exported;
			// before that, a signature permission keeps other apps' broadcasts out.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				service.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			else
				service.registerReceiver(this, filter, "com.zenvitra.android.NOTIFICATION_CONTROLS", null);
		}

		Notification notification = buildNotification();

		Logger.log( " ---> [startNotification] MusicService.startForeground()" );

		// Using id 412 here and in every notify call keeps a single notification that stays tied
		// to the foreground service.
		service.startForeground(412, notification);
		started = true;
	}

	/**
	 * Clearing started first stops a pending artwork load from reposting the notification once it
	 * has been cancelled.
	 */
	public void stopNotification()
	{
		if (started)
		{
			started = false;
			mediaController.unregisterCallback(controllerCallback);
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; that exception is ignored.
			try
			{
				notificationManager.cancel(412);
				service.unregisterReceiver(this);
			}
			catch (IllegalArgumentException ignored)
			{
			}
			Logger.log( " ---> [stopNotification] MusicService.stopForeground()" );
			// Passing true also removes the foreground notification.
			service.stopForeground(true);
		}
	}

	/**
	 * Registered only while started; each callback updates the cached fields before rebuilding.
	 */
	private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback()
	{
		@Override
		public void onSessionDestroyed()
		{
			super.onSessionDestroyed();
			// Rereads the service's token, which replaces the controller if the session was
			// recreated.
			updateSessionToken();
		}

		@Override
		public void onPlaybackStateChanged(PlaybackStateCompat state)
		{
			// A null state is stored too, so later builds treat playback as stopped, but no repost
			// happens for it.
			playbackState = state;
			if (state != null)
			{
				if (state.getState() == PlaybackStateCompat.STATE_STOPPED || state.getState() == PlaybackStateCompat.STATE_NONE)
				{
					// Stopped and idle states remove the notification; paused and every other
					// state repost it.
					stopNotification();
				}
				else if (state.getState() == PlaybackStateCompat.STATE_PAUSED)
				{
					updateNotification();
				}
				else
				{
					updateNotification();
				}
			}
		}

		@Override
		public void onMetadataChanged(MediaMetadataCompat metadata)
		{
			mediaMetadata = metadata;
			// The rebuild also starts an artwork load for the new track's icon URI.
			updateNotification();
		}
	};
}
