/*
 * Runs playlist work one intent at a time on an IntentService worker thread. LOAD reads a playlist
 * file, EXPAND builds a larger playlist from four string-array resources, and SAVE writes the
 * current playlist to a file. Each step records a PlaylistStatus in a volatile field and in
 * private SharedPreferences, so other components can poll progress through readStatus and the
 * is... helpers. Results go out as local broadcasts carrying a filename, playlist id or status
 * name, and the static currentPlaylist passes the loaded or expanded playlist between steps and to
 * callers.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio428956_PlaylistManager extends IntentService {
	
	/**
	 * SharedPreferences file that holds a single key, "STATUS", whose value is a PlaylistStatus
	 * constant name.
	 */
	private static final String PREFERENCES_NAME = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager";
	
	/**
	 * Every action and broadcast string starts with the value returned by getActionPrefix(); the
	 * extra keys below use a different prefix.
	 */
	private static final String ACTION_LOAD = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * One day. This is the age limit for a LOAD intent that has no max-age extra;
	 * createLoadIntent() always sends 0 instead.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
	
	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives each short-lived service instance and stays readable
	 * through getCurrentPlaylist() between intents.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Volatile because onStartCommand and onDestroy cancel these on the main thread while the
	 * worker thread is using them.
	 */
	private volatile Playlist.PlaylistFileHandler fileHandler;
	private volatile Playlist.PlaylistExpander builder;
	/**
	 * Nothing in this class resets it, so once a CANCEL arrives, every later LOAD or EXPAND
	 * handled by the same instance reports cancellation.
	 */
	private volatile boolean cancelled;

	public Audio428956_PlaylistManager() {
		super("Audio428956_PlaylistManager");
	}
	
	/**
	 * Builds the intent a caller hands to startService; the age check in loadPlaylist is then
	 * skipped.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null
				   , context, Audio428956_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Set the maximum playlist age to zero, i.e. no limit.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	/**
	 * Returns the playlist or null and leaves FRESH, STALE, NOT_FOUND or ERROR_LOADING in the
	 * status. A cancelled load returns null and leaves the status at LOADING, and onHandleIntent
	 * then turns it into CANCELLED_LOADING.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		PlaylistStatus newStatus = PlaylistStatus.UNKNOWN;
		
		fileHandler = new Playlist.PlaylistFileHandler();
		
		if (fileHandler == null)
			return playlist;
		
		try {
			// Taken before the load, so age is measured from when this request began reading.
			long now = System.currentTimeMillis();

			fileHandler.load(Audio428956_PlaylistManager.this, filename);
			if (fileHandler.isFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			if (fileHandler.isCancelled() || fileHandler.isFailed())
				return playlist;
			
			// Example: with maxAge 86,400,000 and a file timestamp two days old, age is
			// 172,800,000, so the file is STALE. A timestamp in the future gives a negative age
			// and is STALE as well.
			final long age = now - fileHandler.timestamp;
			if (maxAge > 0 && (age < 0 || age > maxAge)) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			
			playlist = fileHandler.readPlaylist(Audio428956_PlaylistManager.this);
			setStatus(PlaylistStatus.FRESH);
			
			// AudioService hears of the playlist before onHandleIntent stores it in
			// currentPlaylist and broadcasts it.
			AudioService.onPlaylistLoaded(playlist);
			
			return playlist;
		}
	    catch (final FileNotFoundException e)
	    {
	    	// Both catches fall through to the setStatus call below, so the caller receives null
	    	// with the reason stored in the status.
	    	newStatus = PlaylistStatus.NOT_FOUND;
	    }
	    catch (final IOException e)
	    {
	        e.printStackTrace();
	        newStatus = PlaylistStatus.ERROR_LOADING;
	    }
	
	    setStatus(newStatus);
	    return playlist;
	}
		
	/**
	 * Saves only when the playlist is non-null and the filename non-empty. Any other input, or an
	 * IOException, ends in ERROR_SAVING plus an error broadcast carrying the filename, which may
	 * be null.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileHandler = new Playlist.PlaylistFileHandler(playlist);
			if (fileHandler == null)
				return;
			try {
			    fileHandler.save(Audio428956_PlaylistManager.this, filename);
				// Status is set before the broadcast, so a receiver that calls readStatus already
				// sees SAVED.
				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction(BROADCAST_PLAYLIST_SAVED);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				broadcaster.sendBroadcast(intent);
				return;
			}
			catch (final IOException e) {
		        e.printStackTrace();
		    }
		}
	
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit() writes synchronously, so once this returns, readStatus from another component sees
	 * the new value. broadcastError reads the field, so it must run after this.
	 */
	private void setStatus(final PlaylistStatus newStatus) {
		status = newStatus;
		
		final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The status name lets receivers tell which step failed and why. The filename and playlist id
	 * are added only when known.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		
		broadcaster.sendBroadcast(intent);
	}
	
	public static String getActionPrefix() {
		return "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428956.PlaylistManager.";
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(final Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * Returns UNKNOWN when no status was ever stored. A stored name that matches no constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus value = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
			value = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return value;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created before any intent reaches onHandleIntent. Every broadcast in this class goes
		// through it, so delivery stays inside the app process.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A write in progress is not marked cancelled, so a save that has started is left to
		// finish.
		if (status != PlaylistStatus.SAVING && fileHandler != null && (fileHandler.isPending() || fileHandler.isRunning()))
			fileHandler.state = Playlist.PlaylistFileHandler.HandlerState.CANCELLED;

		if (builder != null && (builder.isPending() || builder.isRunning()))
			builder.cancel();
	
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on the main thread before the intent is queued, so a CANCEL reaches the running job
		// instead of waiting behind it. super.onStartCommand still queues it, and onHandleIntent
		// ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (fileHandler != null)
					fileHandler.state = Playlist.PlaylistFileHandler.HandlerState.CANCELLED;
				if (builder != null)
					builder.cancel();
				
				// Stopping leads to onDestroy, which again cancels any pending or running handler
				// or expander.
				stopSelf();
			
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// createLoadIntent sends 0, so the default applies only to LOAD intents built
				// elsewhere without this extra.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				
				if (filename != null && !"".equals(filename)) {
					final Playlist loadedPlaylist = loadPlaylist(filename, maxAge);
					// Only publish the result if neither this service nor its handlers were cancelled.
					if (!cancelled && (fileHandler == null || !fileHandler.isCancelled()) && (builder == null || !builder.isCancelled())) {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								// Broadcast that the playlist has been loaded.
								Intent newIntent = new Intent();
								newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								newIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist changes only after a load that succeeded and was
								// not cancelled.
								currentPlaylist = loadedPlaylist;
								newIntent.putExtra(EXTRA_FILENAME, filename);
								newIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
								broadcaster.sendBroadcast(newIntent);
							}
						}
						else {
							// Broadcast that the playlist could not be loaded.
							Intent newIntent = new Intent();
							newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							newIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells listeners why loading failed: STALE, NOT_FOUND or ERROR_LOADING.
							newIntent.putExtra(EXTRA_STATUS, status.name());
							newIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(newIntent);
						}
					}
					else {
						// A playlist that loaded but finished after a cancellation is discarded
						// here, not published.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					// A null or empty filename is rejected before any file access.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = currentPlaylist; // Local copy of the current playlist reference
				Playlist resultPlaylist = null;
				String playlistId = null;
				
				if (playlist != null)
					playlistId = playlist.id;
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				    return;
				}
				
				// A missing extra yields 0, so callers must supply all four array resource ids.
				// The arrays are passed to expand() side by side.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME); // May be null
				// An empty filename disables saving. A null filename passes this check, and
				// savePlaylist then rejects it with ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				// A CANCEL that arrived before this point stops the work before any resources are
				// read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				}
				else {
					if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							builder = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (builder != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// Copy the playlist's settings to the expander.
								builder.progressive = playlist.progressive;
								builder.cacheEnabled = playlist.cacheEnabled;
								builder.cachePreferred = playlist.cachePreferred;
								builder.offlineMode = playlist.offlineMode;
								builder.playerClass = playlist.playerClass;

								// Expands the four arrays into the expander, then builds the
								// resulting playlist.
								resultPlaylist = builder.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}

				// Cancellation during expand() discards any result, so currentPlaylist keeps the
				// unexpanded playlist.
				if (builder != null && builder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
					
				if (resultPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService receives the expanded playlist; currentPlaylist switches to it
					// just below.
					AudioService.onPlaylistExpanded(resultPlaylist);
					
					if (resultPlaylist != null) {
						// Broadcast that the playlist has been expanded.
						Intent newIntent = new Intent();
						newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaces the loaded playlist with the expanded one before listeners
						// receive its id.
						currentPlaylist = resultPlaylist;
						newIntent.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
						broadcaster.sendBroadcast(newIntent);
					}

					// Save the expanded playlist if requested.
					if (saveAfterExpanding)
						savePlaylist(resultPlaylist, filename);
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again. When nothing has been loaded, currentPlaylist is
				// null and the result is ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}
}
