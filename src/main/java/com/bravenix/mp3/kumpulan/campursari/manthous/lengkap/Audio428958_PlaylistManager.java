/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread,
 * chosen by the action of each incoming intent. Every step records a PlaylistStatus both in the
 * status field and in private SharedPreferences, so the static readStatus, isLoading, isSaving and
 * isExpanding helpers can report progress to any component. Results go out as local broadcasts
 * carrying EXTRA_ values. A loaded or expanded playlist is kept in the static currentPlaylist,
 * which a later expand or save then reads. Cancellation arrives through onStartCommand on the main
 * thread and sets flags that onHandleIntent checks after each step.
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

public class Audio428958_PlaylistManager extends IntentService {
    
    /**
     * Shared by every action and broadcast name below; getActionPrefix returns it so receivers can
     * match the whole family.
     */
    public static final String ACTION_PREFIX =
            "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager.";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    public static final String ACTION_PLAYLIST_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String ACTION_PLAYLIST_EXPANDED =
            ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_PLAYLIST_SAVED =
            ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String EXTRA_PREFIX =
            "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.PlaylistManager.extra.";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    /**
     * Preferences file whose only key used here is "STATUS", holding a PlaylistStatus name;
     * setStatus writes it and readStatus reads it.
     */
    private static final String PLAYLIST_MANAGER_PREFS_NAME =
            "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.Audio428958.PlaylistManager";

    /**
     * Replaced by each load or save. It is volatile because onStartCommand and onDestroy change
     * its state from the main thread while the worker uses it.
     */
    private volatile Playlist.PlaylistFileHandler storage;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel intent and never cleared in this class; the instance then ends through
     * stopSelf.
     */
    private volatile boolean cancelled;    
    /**
     * In-memory copy of the last status, used as EXTRA_STATUS in the not-loaded and error
     * broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    
    /**
     * Static, so it outlives a single service instance within the process; a successful load or
     * expand sets it, and expand and save read it.
     */
    private static Playlist currentPlaylist;

    public Audio428958_PlaylistManager() {
        super("Audio428958_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness test in loadPlaylist, which only applies when
     * maxAgeMillisecs > 0, so a file of any age loads.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audio428958_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Returns UNKNOWN when the key is absent. valueOf throws IllegalArgumentException if the
     * stored text is not a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                PLAYLIST_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving, so both report true during
     * an expand.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A running or pending handler is marked cancelled unless the status is SAVING, so a save
        // in progress is not interrupted by the service being destroyed.
        if ((status != PlaylistStatus.SAVING) && (storage != null) &&
                (storage.isPending() || storage.isRunning())) {
            storage.state = Playlist.PlaylistFileHandler.HandlerState.CANCELLED;
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending())
                expander.cancel();
        }
        super.onDestroy();
    }    

    @Override
    protected void onHandleIntent(Intent intent) {
        
        // An IntentService can be handed a null intent; there is nothing to do then.
        if (intent == null)
            return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The one-day default applies only when the extra is absent.
            // createLoadIntent always sets it to 0.
            final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DateUtils.DAY_IN_MILLIS);
            // An empty or null filename fails at once; broadcastError leaves out the filename
            // extra when it is null.
            if ((filename == null) || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist localPlaylist = loadPlaylist(filename, maxAgeMillisecs);
            // The cancel test comes before the null test, because a cancelled load also returns
            // null and must be reported as CANCELLED_LOADING through ACTION_ERROR rather than as
            // not loaded.
            if (cancelled || ((storage != null) && storage.isCancelled()) ||
                    ((expander != null) && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            else if (localPlaylist == null) {
                // Covers STALE, NOT_FOUND and ERROR_LOADING from loadPlaylist; receivers tell them
                // apart by EXTRA_STATUS.
                Intent notLoadedIntent = new Intent();
                notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(notLoadedIntent);
            }
            else {
                if (localPlaylist != null) {
                    Intent loadedIntent = new Intent();
                    loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                    loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Set before the broadcast, so a receiver calling getCurrentPlaylist already
                    // sees the new playlist.
                    currentPlaylist = localPlaylist;
                    loadedIntent.putExtra(EXTRA_FILENAME, filename);
                    loadedIntent.putExtra(EXTRA_PLAYLIST_ID, localPlaylist.id);
                    broadcaster.sendBroadcast(loadedIntent);
                }
                return;
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding needs a playlist already in currentPlaylist, from a load or
            // setCurrentPlaylist. Without one the error broadcast carries neither a filename nor a
            // playlist id.
            Playlist unexpandedPlaylist = currentPlaylist;
            Playlist expandedPlaylist = null;
            String playlistId = null;
            if (unexpandedPlaylist != null)
                playlistId = unexpandedPlaylist.id;
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            // All four ids must be supplied: a missing extra yields 0, and getStringArray(0)
            // throws Resources.NotFoundException.
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns off the follow-up save. A null filename does not, and
            // savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = (("".equals(filename)) ? false :
                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            else if (unexpandedPlaylist != null) {
                final Resources res = getResources();
                if (res != null) {
                    // A new expander is built for each expand; the unexpanded playlist's metadata
                    // is copied onto it so the built playlist keeps it.
                    expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id,
                                                    unexpandedPlaylist.title);
                    if (expander != null) {
                        String[] files = res.getStringArray(filesResId);
                        String[] titles = res.getStringArray(titlesResId);
                        String[] descriptions = res.getStringArray(descriptionsResId);
                        String[] trackTypes = res.getStringArray(trackTypesResId);
                        expander.description = unexpandedPlaylist.description;
                        expander.coverImage = unexpandedPlaylist.coverImage;
                        expander.author = unexpandedPlaylist.author;
                        expander.genre = unexpandedPlaylist.genre;
                        expander.playerClass = unexpandedPlaylist.playerClass;
                        expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // The expander may be cancelled from onStartCommand while expand runs; any result it
            // built is then discarded.
            if ((expander != null) && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            else if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told about the expanded playlist before currentPlaylist
                // switches to it.
                AudioService.onPlaylistExpanded(expandedPlaylist);
                if (expandedPlaylist != null) {
                    Intent expandedIntent = new Intent();
                    expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = expandedPlaylist;
                    expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                    broadcaster.sendBroadcast(expandedIntent);
                }
                // savePlaylist moves the status on from EXPANDED to SAVING and then to SAVED or
                // ERROR_SAVING.
                if (saveAfterExpanding)
                    savePlaylist(expandedPlaylist, filename);
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds; if that is null, savePlaylist reports
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so cancel can reach
        // a job the worker is still running. The cancel intent is still passed to super, and
        // onHandleIntent ignores it.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (storage != null) {
                storage.state = Playlist.PlaylistFileHandler.HandlerState.CANCELLED;
            }
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * commit writes synchronously, so a readStatus call from another component right after this
     * sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The current time is taken before load so that the load time is not counted in the age.
     * Example: maxAge 86400000 and a file stamped 25 h ago gives age 90000000, so the result is
     * STALE. A future timestamp (age < 0) is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist ret = null;
        storage = new Playlist.PlaylistFileHandler();
        if (storage != null) {
            try {
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // A cancelled or failed load returns null; a failed one sets ERROR_LOADING.
                if (storage.isFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                // A cancelled load returns null and leaves the status as LOADING; onHandleIntent
                // then sets CANCELLED_LOADING.
                if (! storage.isCancelled()) {
                    if (! storage.isFailed()) {
                        long age = now - storage.timestamp;
                        // A non-positive max age skips this test, so createLoadIntent's 0 accepts
                        // any timestamp, including one in the future.
                        if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                            setStatus(PlaylistStatus.STALE);
                            return null;
                        }
                        ret = storage.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told about the playlist before onHandleIntent broadcasts
                        // ACTION_PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(ret);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
                ret = null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                ret = null;
            }                    
        }
        return ret;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or an empty or null filename gives ERROR_SAVING without touching
        // storage.
        if ((playlist == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // While status is SAVING, onDestroy leaves this handler uncancelled. A cancel intent,
        // however, still marks it CANCELLED.
        storage = new Playlist.PlaylistFileHandler(playlist);
        if (storage != null) {
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction(ACTION_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(EXTRA_FILENAME, filename);
                broadcaster.sendBroadcast(savedIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }                    
        }
    }

    /**
     * Reads the status field, so every caller sets the failing status before calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(errorIntent);
    }

}
