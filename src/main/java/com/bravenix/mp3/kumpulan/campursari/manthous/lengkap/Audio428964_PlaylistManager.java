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

/**
 * Handles loading, saving and expansion of playlists.
 * <p>
 * Any calls to this service really just queues a message that the service work on from a
 * background thread. Status is saved to a preference, receivers that wants to know something
 * about the status would simply read the relevant preference.
 * <p>
 * To be notified when a playlist is finished loading - or if any other error occur, you need
 * to set up a local <code>BroadcastReceiver</code> to listen for Intents with the actions
 * <code>Audio428964_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_LOADED"</code>,
 * {@code Audio428964_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_NOT_LOADED"},
 * {@code Audio428964_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_EXPANDED"},
 * {@code Audio428964_PlaylistManager.getPrefix() + "broadcast.PLAYLIST_SAVED"}
 * and <code>Audio428964_PlaylistManager.getPrefix() + "broadcast.ERROR"</code>. Get status from
 * preferences.
 * <p>
 * When a playlist is loaded or expanded it's stored in a static variable that you can access by
 * calling <code>Audio428964_PlaylistManager.getCurrentPlaylist()</code>.
 */
public class Audio428964_PlaylistManager extends IntentService {
    /**
     * A service start command to load playlists.
     */
    public static final String ACTION_LOAD_PLAYLIST = getPrefix() + "action.LOAD";
    /**
     * A service start command to expand the playlist currently loaded in memory.
     * <p>
     * This action can only be called if a playlist already is loaded into memory.
     */
    public static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
    /**
     * A service start command to save the currently active playlist.
     * <p>
     * An error is broadcast if no playlist or filename is provided.
     * <p>
     * This action can only be called if a playlist already is loaded into memory.
     */
    public static final String ACTION_SAVE = getPrefix() + "action.SAVE";
    /**
     * A service start command to cancel any ongoing save, load of playlist or active expander.
     */
    public static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";
    /**
     * Id of a currently loaded playlist.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Filename of an external playlist.
     * <p>
     * When loading a playlist, this extra must be set in the Intent used to start
     * the service.
     * <p>
     * When saving a playlist this extra must be set in the Intent used to start
     * the service.
     */
    public static final String EXTRA_FILENAME = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILENAME";
    /**
     * Name of the manager status, sent with error and "not loaded" broadcasts.
     */
    public static final String EXTRA_STATUS = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.STATUS";
    /**
     * Id of files string array in <i>arrays.xml</i>.
     */
    public static final String EXTRA_FILES_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.FILES_RES_ID";
    /**
     * Id of titles string array in <i>arrays.xml</i>.
     */
    public static final String EXTRA_TITLES_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * Id of descriptions string array in <i>arrays.xml</i>.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * Id of tracktype string array in <i>arrays.xml</i>.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * This extra tells the service that the playlist will be saved after expanding
     * it.
     * <p>
     * When used with the {@code ACTION_EXPAND} action, {@code EXTRA_FILENAME}
     * must also be set, if not no save will happen.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Maximum age of a stored playlist file, before it is considered stale.
     * <p>
     * A value of zero or less disables the age check.
     * <p>
     * Default value is one day, expressed in miliseconds.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Name of the shared preferences the status is stored in.
     */
    private static final String PREFERENCES_NAME = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964.PlaylistManager";
    /**
     * Indicates the current status of the playlist manager. Is set for all actions.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Current active playlist.
     */
    private static Playlist currentPlaylist;
    /**
     * Used to load and store playlists in binary format.
     */
    private volatile Playlist.PlaylistFileHandler storage;
    /**
     * Expands the current playlist from resource string arrays.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set to true if receiving an ACTION_CANCEL message.
     * <p>
     * Checked by the load and expand actions.
     */
    private volatile boolean canceled;
    /**
     * Assigned in onCreate. Every broadcast in this class depends on onCreate having run.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Names the worker thread of this service.
     */
    public Audio428964_PlaylistManager() {
        // IntentService handles intents one at a time on this worker thread. A cancel queued
        // behind running work would arrive too late, so cancelling is done in onStartCommand.
        super(Audio428964_PlaylistManager.class.getSimpleName());
    }

    /**
     * Creates an Intent that starts the service to load a playlist from a binary file,
     * without any age limit.
     *
     * @param context Must contain a valid context of the caller.
     * @param filename name of the playlist file.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audio428964_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Zero fails the maxAge > 0 test in loadPlaylist, so the staleness check is skipped
        // entirely.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // No age limit

        return intent;
    } // end createLoadIntent(Context, String)
    /**
     * Loads a playlist from internal storage.
     * <p>
     * Sets the status to STALE if the stored file is older than <code>maxAge</code>, to
     * NOT_FOUND if it doesn't exist and to ERROR_LOADING on other read errors.
     * @param PlaylistId name of the playlist file
     * @param maxAge maximum age of playlist file in milliseconds; zero or less disables the
     *               check.
     */
    private Playlist loadPlaylist(String PlaylistId, long maxAge) {
        Playlist loadedPlaylist = null;
        storage = new Playlist.PlaylistFileHandler();
        if (storage != null) {
            try {
                long lm = System.currentTimeMillis();
                // Read the stored playlist's file information.
                storage.load(this, PlaylistId);
                if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // Do not load playlist if cancelled or failed.
                if (storage.isCancelled() || storage.isFailed()) {
                    return loadedPlaylist;
                }
                // The time is taken before load(), so age runs from the request to the file's last
                // change. For example, 1,000 ms now minus 400 ms modified gives an age of 600.
                long age = lm - storage.timestamp;
                // A max age of zero or less disables the staleness check.
                if (maxAge > 0 && (age < 0 || age > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                } else {
                    loadedPlaylist = storage.readPlaylist(this);
                    // FRESH is stored before AudioService is notified. currentPlaylist is not
                    // updated until onHandleIntent broadcasts PLAYLIST_LOADED.
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(loadedPlaylist);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } // end if (storage != null)

        return loadedPlaylist;
    } // end loadPlaylist(String, long)

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (pref != null) {
            if (pref.contains("STATUS")) {
                // valueOf throws IllegalArgumentException if the stored string is not a
                // PlaylistStatus constant name.
                status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    } // end readStatus(ContextWrapper)

    /**
     * This is called from static field initializers, so it must not use instance state. The EXTRA_
     * keys do not use this prefix, so changing it leaves them unchanged.
     */
    public static String getPrefix() {
        return "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428964" + ".PlaylistManager" + ".";
    }

    /**
     * Sets the currently active playlist.
     * @param playlist playlist to set active.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // This is static, so the playlist is shared by all instances and outlives the service.
        currentPlaylist = playlist;
    } // end setCurrentPlaylist(Playlist)

    /**
     * Saves a playlist to internal storage.
     * <p>
     * An error is broadcast if either playlist or filename is missing, or if saving fails.
     *
     * @param playlist playlist to save.
     * @param filename name of file to save to.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // An empty filename is rejected just like a null one.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        storage = new Playlist.PlaylistFileHandler(playlist);

        if (storage != null) {
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Broadcast that we've successfully saved the playlist
                Intent savedIntent = new Intent();
                savedIntent.setAction(getPrefix() + "broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(savedIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    } // end savePlaylist(Playlist, String)

    /**
     * Saves status to preferences as a string value.
     * @param status <pre>PlaylistStatus</pre> value to set
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences pref = getSharedPreferences(
                PREFERENCES_NAME,MODE_PRIVATE);

        if (pref != null) {
            final SharedPreferences.Editor edit = pref.edit();
            if (edit != null) {
                edit.putString("STATUS", status.name());
                // The status is written synchronously before any broadcast is sent. A receiver
                // that reads the preference on receipt therefore sees the new value.
                edit.commit();
            }
        }
    } // end setStatus(PlaylistStatus)

    /**
     * Broadcasts an error message.
     * @param filename optional filename to include. Set to null to ignore.
     * @param id optional PlaylistId to include. Set to null to ignore.
     */
    private void broadcastError(String filename, String id) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(getPrefix() + "broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This sends the status field's current value, so callers must call setStatus before
        // broadcastError.
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(errorIntent);
    } // end broadcastError(String, String)

    /**
     * Gets the currently active playlist.
     * @return currentPlaylist Currently active playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns true if a playlist is being expanded.
     * @param context application or activity context
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    } // end isExpanding(ContextWrapper)
    /**
     * Returns true if a playlist is being expanded or loaded.
     * @param context application or activity context
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    } // end isLoadingOrExpanding(ContextWrapper)
    /**
     * Returns true if a playlist is being expanded or saved.
     * @param context application or activity context
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    } // end isSavingOrExpanding(ContextWrapper)

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel a file operation that is still running, unless a save is in progress.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = Playlist.PlaylistFileHandler.HandlerState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                // Name of the playlist file to load.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked only after loadPlaylist returns. A cancel that arrives
                // during a successful read still reports CANCELLED_LOADING, and the playlist is
                // discarded.
                if (canceled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        Intent loadedIntent = new Intent();

                        loadedIntent.setAction(getPrefix() + "broadcast.PLAYLIST_LOADED");
                        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The current playlist is set before the broadcast, so receivers can read
                        // it right away.
                        setCurrentPlaylist(playlist);
                        // The FILENAME extra can be used by the listener to identify which file that
                        // has been loaded.
                        loadedIntent.putExtra(EXTRA_FILENAME, filename);
                        loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(loadedIntent);
                    } // end if (playlist != null)
                }
                else {
                    Intent notLoadedIntent = new Intent();
                    notLoadedIntent.setAction(getPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
                    notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Here status is STALE, NOT_FOUND or ERROR_LOADING.
                    notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notLoadedIntent);
                }
            } // end if (ACTION_LOAD_PLAYLIST)
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Playlist to expand.
                final Playlist template = currentPlaylist;
                Playlist playlist = null;
                if (template != null) {
                    // Used to report back what playlist this data belongs to.
                    final String id = template.id;
                    // Get id's of the string array resources
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // File to save the expanded playlist to.
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then sets ERROR_SAVING and
                    // broadcasts an error instead of saving.
                    final boolean saveAfter = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // This catches a cancel that arrived before expansion started. The check after
                    // expand() catches one that arrived during it.
                    if (canceled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, template.id);
                        return;
                    }
                    else if (template != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(template.id, template.title);
                            if (expander != null) {
                                // Read the string arrays named by the extras.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(typesResId);

                                // Copies relevant fields into playlist expander object.
                                expander.source = template.source;
                                expander.author = template.author;
                                expander.description = template.description;
                                expander.version = template.version;
                                expander.playerClass = template.playerClass;

                                // Expand file arrays and save the result in a playlist object.
                                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                            } // end if (expander != null)
                        } // end if (resources != null)
                    } // end if (template != null)
                    // A cancel during expand() takes precedence over any result it produced.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // This receives the expanded playlist. currentPlaylist is only replaced
                        // with it below.
                        AudioService.onPlaylistExpanded(playlist);
                        // Broadcast that we've successfully expanded the current playlist
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(getPrefix() + "broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is set before the broadcast, so a receiver
                            // calling getCurrentPlaylist() gets the expanded playlist.
                            setCurrentPlaylist(playlist);
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(expandedIntent);
                        }

                        if (saveAfter) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // Reached when expand() produced no playlist. The error carries the id of
                        // the playlist that was to be expanded.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                }
                else {
                    // With no playlist loaded, there is no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } // end if (ACTION_EXPAND)
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again on valid input, or replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } // end ACTION_SAVE
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    } // end onHandleIntent(Intent)

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            canceled = true;
            // Runs on the main thread, so it reaches an operation that is still in progress.
            if (storage != null) {
                storage.state = Playlist.PlaylistFileHandler.HandlerState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Stopping the service leads to onDestroy, which also cancels a running expander.
            stopSelf();
        }
        // The cancel intent is still queued to onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
