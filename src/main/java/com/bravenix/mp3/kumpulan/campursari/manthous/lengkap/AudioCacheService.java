/*
 * Keeps an in-memory map of audio download state per cache file and runs the background work
 * around it as an Android service. Loading, saving and per-file updates are handed to the
 * AudioCacheLoader, AudioCacheSaver and AudioCacheUpdater services, and downloads to
 * FileDownloader. Each of those reports back through local broadcasts, which the four inner
 * receivers turn into cache updates and AudioCache.* broadcasts of their own. The fields
 * currentFile, loadingFile, savingFile and pendingFile, the queued-key set and the download
 * counter carry state between those callbacks. The static registry lets other services find a map
 * by its file name. onCreate must run before any other method, because it creates the broadcast
 * manager every path uses.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.CacheItem.CacheStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service that keeps an {@link AudioCacheMap}, loads and saves it through
 * {@link AudioCacheLoader} and {@link AudioCacheSaver}, and downloads audio
 * files through {@link FileDownloader}.
 */
public class AudioCacheService extends Service implements AudioCacheApi {

	/**
	 * Name of the cache file whose map is held in cache. It stays empty until setCurrentFile or
	 * selectFile sets it. Every download is tagged with it, so the downloader receiver can tell
	 * whether a result belongs to the file that is current now.
	 */
	private String currentFile = "";
	/**
	 * File an AudioCacheLoader request is outstanding for. The loader receiver uses it to drop
	 * CANCELLED and ERROR reports for other files. It is null until onCreate sets it to empty.
	 */
	private String loadingFile;
	/**
	 * File the running AudioCacheSaver request writes. Saver reports for any other name are
	 * ignored.
	 */
	private String savingFile;
	/**
	 * File to load once the running save ends. Each saver outcome starts it and then clears it,
	 * and startLoading clears it when that file's load is started directly.
	 */
	private String pendingFile = "";
    /**
     * Created in onCreate. Every AudioCache.* event and every receiver registration goes through
     * this LocalBroadcastManager, so the events stay inside the app process.
     */
    LocalBroadcastManager broadcastManager;
	
	/**
	 * Stamped by statusListener and by the loader receiver whenever the map changes. Compared with
	 * lastSaveTime in hasChanges.
	 */
	private long lastChangeTime;
	/**
	 * Stamped only when the saver reports SAVED, not when a save starts, so hasChanges stays true
	 * until the write is confirmed.
	 */
	private long lastSaveTime;
	
    /**
     * Static, so it is shared by all instances and outlives onDestroy. It stays null until the
     * first registerCache call, and getCache returns null before that.
     */
    private static Map<String, AudioCacheMap> caches;
	
    /**
     * Keys whose download is queued or running as far as this service knows. It is set back to
     * null whenever it empties, and trackQueued creates it again on demand.
     */
    private Set<String> queuedUris;
    /**
     * Counts downloads started while the service is in the foreground. Every terminal downloader
     * or updater event for a counted key lowers it, clamped at zero. At zero the cache is saved
     * and the foreground notification is removed.
     */
    private int activeDownloads;
    private NotificationManager notificationManager;
    /**
     * Built once by getNotificationBuilder and then reused, so progress updates change the same
     * notification instead of creating new ones.
     */
    private NotificationCompat.Builder downloadNotification;
    
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    
    /**
     * Optional second receiver of status changes. statusListener calls it after sending the
     * STATUS_CHANGE broadcast, and only when it is non-null.
     */
    private AudioCacheApi.StatusListener  listener;

    /**
     * A null or empty file name is ignored. A null cache removes the entry for that name, so the
     * same call both registers and unregisters. The map is created lazily on the first valid call.
     */
    public static void registerCache(String file, AudioCacheMap cache) {
    	if (file != null && file.length() > 0) {
    		if (caches == null) caches = new ConcurrentHashMap<String, AudioCacheMap>();
    		if (caches != null) {
	    		if (cache != null) caches.put(file, cache);
	    		else caches.remove(file);
    		}
    	}
    }
    
    /**
     * Returns null for a null or empty name, before any registration, or when nothing is
     * registered under the name. selectFile treats null as "not loaded yet".
     */
    public static AudioCacheMap getCache(String file) {
    	if (file != null && file.length() > 0 && caches != null) {
    		return caches.get(file);
    	}
    	return null;
    }

    /**
     * Called by the cache map after it tries to delete an item's file. Success becomes a DELETED
     * broadcast with key and path. Failure becomes an ERROR broadcast whose message names the
     * path.
     */
    private AudioCacheMap.FileDeleteListener deleteListener = 
    		new AudioCacheMap.FileDeleteListener() {
    	@Override
    	public final void onFileDeleted(String key, String path, boolean wasDeleted) {

    		if (wasDeleted) {
    			broadcastDeleted(key, path);
    		} else {
    			// Broadcast a file error
    			broadcastFileError(key, getString(R.string.unable_to_delete_file, path));
    		}
    	}
    };
    
    /**
     * Declared after deleteListener on purpose: field initializers run in textual order, so moving
     * this line above that field would pass null. statusListener is not attached here; onCreate
     * attaches it.
     */
    AudioCacheMap cache = new AudioCacheMap(deleteListener);
	
	/**
	 * Each status change in the current map comes through here. It stamps lastChangeTime, which
	 * makes hasChanges true, then broadcasts STATUS_CHANGE with the status name and the key in the
	 * FILE extra, then forwards the change to listener.
	 */
	private AudioCacheApi.StatusListener statusListener = new AudioCacheApi.StatusListener() {
    	@Override
    	public final void onStatusChanged(String key, CacheStatus status) {
    		
        	lastChangeTime = System.currentTimeMillis();
        	
    		AudioCacheService svc = AudioCacheService.this;
    		Intent broadcast = new Intent();
    		broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.STATUS_CHANGE");
    		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.STATUS", status.name());
    		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILE", key);
        	broadcastManager.sendBroadcast(broadcast);
        	
        	if (svc.listener != null) {
        		svc.listener.onStatusChanged(key, status);
        	}
    	}
    };

    /**
     * Example: a status change at time 5000 after a save confirmed at 4000 gives true. A SAVED
     * report at 6000 then makes it false until the next change.
     */
    private boolean hasChanges() {
    	return lastChangeTime > lastSaveTime;
    }
    
    /**
     * The channel id "audio_cache" matches the channel onCreate creates on Android O and later.
     * Ongoing plus only-alert-once lets the frequent progress updates refresh the notification
     * without alerting each time.
     */
    private NotificationCompat.Builder getNotificationBuilder()
    {
    	if (downloadNotification == null) {
    		downloadNotification = 
    				new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
    					.setContentTitle(getString(R.string.status_downloading))
    					.setCategory(NotificationCompat.CATEGORY_SERVICE)
    					.setSmallIcon(android.R.drawable.stat_sys_download)
    					.setTicker("")
    					.setOnlyAlertOnce(true)
    					.setOngoing(true)
    					.setShowWhen(false);
    	}

    	return downloadNotification;
    }
    
    /**
     * Writes the current map to currentFile only if it changed since the last confirmed save. When
     * currentFile is empty, startSaving does nothing.
     */
    private void saveIfChanged() {
    	if (hasChanges()) {
    		startSaving(currentFile, cache);
    	}
    }
    
    /**
     * Stores a "notfound_" + name flag in the private "AudioCacheService" preferences.
     * requestMerge reads the same key and skips flagged names, so a file is not merged twice.
     * apply() writes asynchronously.
     */
    private static void markNotFound(Context c, String filename) {
		if (filename != null && filename.length() > 0) {
    		SharedPreferences preferences = c.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
    		if (preferences != null) {
    			SharedPreferences.Editor editor = preferences.edit();
    			if (editor != null) {
    				editor.putBoolean("notfound_" + filename, true);
    				editor.apply();
    			}
    		}
		}
    }
    
    /**
     * Handles the four AudioCacheLoader results. A MERGE_AND_DELETE extra separates merges started
     * by requestMerge from ordinary loads started through startLoading.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    	
    	@Override public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		
    		if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheLoader.broadcast.LOADED".equals(action)) {
        		
    			String file = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME");
    			if (file != null && file.length() > 0) {
            		// True only for loads started by requestMerge, which folds another cache file
            		// into the current map.
            		boolean mergeAndDelete = intent.getBooleanExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.MERGE_AND_DELETE", false);
    				if (mergeAndDelete) {
    					boolean resolved = false;
		        		// Merging the current file into itself is excluded. getCache returns the
		        		// map the loader registered under the merged file name, or null if none
		        		// was registered.
		        		if (file != null && file.length() > 0 && !file.equals(currentFile)) {
		                    AudioCacheMap newCache = getCache(file);
		                    if (newCache != null) {
			                	// Attach this service's listeners so the map, once it becomes
			                	// current, reports deletions and status changes here.
			                	newCache.deleteListener = deleteListener;
			                	newCache.statusListener = statusListener;
			                    // Entries of the current map are merged into the loaded map, and
			                    // the loaded map then becomes current. If both are the same
			                    // object, the merge is skipped.
			                    if (newCache != cache) {
			                    	if (cache != null)
			                    		newCache.mergeFrom(cache);
			                    }
			                    cache = newCache;
			                    
			                	// Register the merged cache under the current file
			                	registerCache(currentFile, cache);

			                	// Delete the merged cache file
			    				File old = getFileStreamPath(file);
			    				final String path = old.getAbsolutePath();
			    				if (old.exists()) {
			    					(new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
			    						@Override
			    						public void onDeleted(boolean b) {
			    							// Ignore the outcomes
			    						}
			    					})).execute(path);
			    				}
			    				
			    				// Mark the cache file as not found
			    				markNotFound(AudioCacheService.this, file);
			    				
			    				// Drop the registry entry for the merged name, so the map now
			    				// stands only under currentFile.
			    				if (file != null && file.length() > 0 && caches != null) {
			    					caches.remove(file);
			    				}

			    				resolved = true;
		        			}
		        		}
						// Only a completed merge is announced. The stamp makes hasChanges true, so
						// the next saveIfChanged writes the merged map to currentFile.
						if (resolved) {
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(file);
						}
    				} else {
		    			// An ordinary load result counts only for the current file; results for
		    			// other names are dropped. selectFile(file, true) adopts whatever map is
		    			// registered under the name and merges the in-memory map into it, unless
		    			// both are the same object.
		    			if (file.equals(currentFile)) {
		    				selectFile(file, true);
		    				
				        	if (file.equals(pendingFile)) {
				        		pendingFile = "";
				        	}
				        	
				        	lastChangeTime = System.currentTimeMillis();
		    				broadcastLoaded(file);
			        		// Cleared last, so a later startLoading for the same name is no longer
			        		// ignored.
			        		loadingFile = "";
	        			}
        			}
            	}
    		} else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
    			// Only the file being loaded is reported, so stale cancels for earlier requests
    			// stay silent.
    			String file = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME");
    			if (file != null && file.equals(loadingFile)) {
    				broadcastCancelled(file);
    				loadingFile = "";
    			}
    		} else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
    			String file = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME");
        		boolean mergeAndDelete = intent.getBooleanExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.MERGE_AND_DELETE", false);
				// A missing merge source is only flagged, with no broadcast. An ordinary load of a
				// missing file is reported as an error, and only when it is the file being loaded.
				if (mergeAndDelete) {
					// Mark the cache file as not found
    				markNotFound(AudioCacheService.this, file);
    				
				} else if (file != null && file.equals(loadingFile)) {
    				broadcastError();
    				loadingFile = "";
    			}
    		} else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheLoader.broadcast.ERROR".equals(action)) {
    			String file = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME");
        		boolean mergeAndDelete = intent.getBooleanExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.MERGE_AND_DELETE", false);
				// Merge failures are silent. Ordinary load failures are reported, and only for the
				// file being loaded.
				if (!mergeAndDelete && file != null && file.equals(loadingFile)) {
    				broadcastError();
    				loadingFile = "";
    			}
    		}
    	}
    }
    
    /**
     * Handles AudioCacheSaver results. All three outcomes clear savingFile and then start a
     * pending load. Only SAVED moves lastSaveTime.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {
    	
    	@Override public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		
    		if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheSaver.broadcast.SAVED".equals(action)) {
    			String file = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME");
    			// A report for an earlier save that a newer startSaving replaced does not match
    			// savingFile and is ignored.
    			if (file != null && file.equals(savingFile)) {
    				lastSaveTime = System.currentTimeMillis();
    				Intent broadcast = new Intent();
    				broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.SAVED");
    				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    				broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME", file);
    				broadcastManager.sendBroadcast(broadcast);
	        		savingFile = "";
	        		// A load waiting on this save starts now, after savingFile is cleared.
	        		if (pendingFile != null && pendingFile.length() > 0) {
	        			startLoading(pendingFile);
	        			pendingFile = "";
	        		}
    			}
    		} else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
    			String file = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME");
    			if (file != null && file.equals(savingFile)) {
    				broadcastCancelled(file);
	        		savingFile = "";
	        		if (pendingFile != null && pendingFile.length() > 0) {
	        			startLoading(pendingFile);
	        			pendingFile = "";
	        		}
    			}
    		} else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheSaver.broadcast.ERROR".equals(action)) {
    			String file = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME");
    			if (file != null && file.equals(savingFile)) {
    				broadcastError();
	        		savingFile = "";
	        		if (pendingFile != null && pendingFile.length() > 0) {
	        			startLoading(pendingFile);
	        			pendingFile = "";
	        		}
    			}
    		}
    	}
    }
    
    /**
     * Handles AudioCacheUpdater results. The updater writes a download into a cache file that was
     * not current when the download finished. Queued keys are released here and counted down as
     * the downloader receiver does.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		
    		if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheUpdater.broadcast.SAVED".equals(action)) {

    			String key = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.KEY");
    			if (key != null && key.length() > 0) {
    				
    				String path = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PATH");
    				
    				// Send the autoplay intent if requested
                    boolean autoplay = intent.getBooleanExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", false);
                    // For a download finished under another cache file, the downloader receiver
                    // leaves autoplay to this handler, so the request is sent here. A cancelled
                    // PendingIntent is ignored.
                    if (autoplay) {
                    	PendingIntent autoplayIntent = 
								intent.getParcelableExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY_INTENT");
                    	if (autoplayIntent != null) {
                    		try {
                    			autoplayIntent.send();
                    		} catch (PendingIntent.CanceledException ignore) {
                    		}
                    	}
                    }
                    
    				// A key still queued here was started or seen by this service, so it is
    				// released and counted against activeDownloads. Other keys are only announced.
    				if (isQueued(key)) {
	        			// Propagate the event since the file is essentially ready to load
				    	if (queuedUris != null) {
				    		queuedUris.remove(key);
				    		if (queuedUris.isEmpty()) {
				    			queuedUris = null;
				    		}
				    	}
			    		broadcastDownloaded(key, path);
			    		
			    		// Can kill off the notification now if no pending downloads
			    		activeDownloads--;
			    		if (activeDownloads <= 0) {
			    			activeDownloads = 0;
			    			saveIfChanged();
			    			stopForeground(true);
			    		}
    				} else {
			    		broadcastDownloaded(key, path);
    				}
    			}
    		} else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {

    			// Same release and countdown as SAVED, but with no DOWNLOADED broadcast.
    			String key = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.KEY");
    			if (key != null && key.length() > 0) {
    				if (isQueued(key)) {
				    	if (queuedUris != null) {
				    		queuedUris.remove(key);
				    		if (queuedUris.isEmpty()) {
				    			queuedUris = null;
				    		}
				    	}

			    		activeDownloads--;
			    		if (activeDownloads <= 0) {
			    			activeDownloads = 0;
			    			saveIfChanged();
			    			stopForeground(true);
			    		}
    				}
    			}
    		} else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheUpdater.broadcast.ERROR".equals(action)) {

    			// Same release and countdown as CANCELLED. No error broadcast is sent for updater
    			// failures.
    			String key = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.KEY");
    			if (key != null && key.length() > 0) {
    				if (isQueued(key)) {
				    	if (queuedUris != null) {
				    		queuedUris.remove(key);
				    		if (queuedUris.isEmpty()) {
				    			queuedUris = null;
				    		}
				    	}

			    		// Can kill off the notification now if no pending downloads
			    		activeDownloads--;
			    		if (activeDownloads <= 0) {
			    			activeDownloads = 0;
			    			saveIfChanged();
			    			stopForeground(true);
			    		}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Handles FileDownloader broadcasts. Each branch acts only when the key is non-empty and
     * either the download was tagged with the current file or the current map tracks the key.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		
    		// Broadcasts for the current cache file, or for keys the current
    		// cache tracks, update the cache and notify listeners. A download
    		// made for another cache file is also written into that file
    		// through AudioCacheUpdater.
    		String operationFile = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUDIO_CACHE_FILENAME");
    		// False when the download was tagged with another file, for example after
    		// setCurrentFile switched files while it ran. Also false when the tag is missing.
    		boolean isCurrent = 
    				operationFile != null && operationFile.equals(currentFile);
    		
    		// Update the status map
    		if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
    			
    			String key = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI");
    			if (key != null && key.length() > 0 && 
    					(isCurrent || cache.isTracked(key))) {
    				
    				String path = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TO_PATH");
					// setStatus fires statusListener, which sends STATUS_CHANGE and stamps
					// lastChangeTime, before the DOWNLOADING broadcast below.
					cache.setStatus(key, CacheStatus.DOWNLOADING);
			        // The key is added even for downloads not started by enqueueDownload, so their
			        // later terminal events release it. activeDownloads is not raised here, and
			        // the clamp at zero absorbs the extra decrement.
			        trackQueued(key);
			        
		    		Intent broadcast = new Intent();
		    		broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.DOWNLOADING");
		    		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", key);
		    		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TO_PATH", path);
		        	broadcastManager.sendBroadcast(broadcast);
    			}
    			
    		} 
    		
    		// A separate if rather than else-if. Each intent carries one action, so at most one of
    		// the two chains matches.
    		if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
    			String key = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI");
    			if (key != null && key.length() > 0 && 
    					(isCurrent || cache.isTracked(key))) {
    				
    				String path = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TO_PATH");
    				
    				cache.setKeep(key, true); // downloaded so keep it in all cases
    				cache.setStatus(key, CacheStatus.DOWNLOADED);
    				// Send the autoplay intent if requested. For another cache file the updater's
    				// SAVED handler sends it.
                    boolean autoplay = intent.getBooleanExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", false);
                    if (autoplay && isCurrent) {
                    	PendingIntent autoplayIntent = 
								intent.getParcelableExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY_INTENT");
                    	if (autoplayIntent != null) {
                    		try {
                    			autoplayIntent.send();
                    		} catch (PendingIntent.CanceledException ignore) {
                    		}
                    	}
                    }
                    
        			// Computed before the key leaves queuedUris below, since isQueued would be
        			// false afterwards.
        			boolean propagate = isCurrent || isQueued(key);

	    			// Propagate the event since the file is essentially ready to load
			    	if (queuedUris != null) {
			    		// Free up this memory
			    		queuedUris.remove(key);
			    		if (queuedUris.isEmpty()) {
			    			queuedUris = null;
			    		}
			    	}
		    		// Every tracked or current download is announced, whether or not it was
		    		// counted in activeDownloads.
		    		broadcastDownloaded(key, path);

	    			if (propagate) {
			    		// Can kill off the notification now if no pending downloads
			    		activeDownloads--;
			    		if (activeDownloads <= 0) {
			    			activeDownloads = 0;
			    			saveIfChanged();
			    			stopForeground(true);
			    		}
	    			}
    			}
	    	
    			// Runs whether or not the current map tracks the key, so a download tagged with
    			// another file is still written to that file.
    			if (!isCurrent) {
    				// Write the download into the cache file it was made for
    				final String file = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUDIO_CACHE_FILENAME");
    				final String path = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TO_PATH");
    				if (file != null && file.length() > 0 && 
    						key != null && key.length() > 0 && 
    						path != null && path.length() > 0) {
    					
	    				// All extras of the downloader broadcast are copied, so AUTOPLAY and
	    				// AUTOPLAY_INTENT reach the updater along with the file name, key and path
	    				// set explicitly below.
	    				final Intent updater = new Intent("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheUpdater.action.SET_DOWNLOADED", 
	    		                null, getApplicationContext(), AudioCacheUpdater.class);
	    		        if (intent != null) {
	    		            updater.putExtras(intent.getExtras());
	    		        }
	    		        // Send the AUDIO_CACHE_FILENAME with the intent so that it 
	    		        // knows which cache file to fetch and update
	    		        updater.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUDIO_CACHE_FILENAME", file);
	    	    		updater.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.KEY", key);
	    	    		updater.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PATH", path);
	    	    		// startForegroundService is needed because this service may itself be in
	    	    		// the background. On Android O and later the platform requires the started
	    	    		// service to call startForeground soon after.
	    	    		ContextCompat.startForegroundService(AudioCacheService.this, updater);
    				}
    			}
    			
    		} else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.broadcast.PROGRESS".equals(action)) {
    			
    			String key = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI");
    			if (key != null && key.length() > 0 && 
    					(isCurrent || cache.isTracked(key))) {
    				
					// Missing extras default to 0.
					long bytes = intent.getLongExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TOTAL_BYTES", 0);
					
					String path = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TO_PATH");
					// Shows only the last path segment. For example "/data/files/audio/track.mp3"
					// gives "track.mp3". A path with only backslashes is split on the last one,
					// and a path with no separator is shown whole.
					String filename = "";
					if (path != null) {
						int fwdSep = path.lastIndexOf('/');
						if (fwdSep < 0) {
							fwdSep = path.lastIndexOf('\\');
						}
						if (fwdSep >= 0) {
							filename = path.substring(fwdSep + 1);
						} else {
							filename = path;
						}
					}
					
		            Notification notification = 
		            		getNotificationBuilder()
		            			.setContentText(filename)
		            			.setProgress((int)totalBytes, (int)bytes, false)
		            			.build();
				    // Uses the same id as startForeground in enqueueDownload, so this updates the
				    // foreground notification instead of adding a second one.
				    notificationManager.notify(R.id.audio_download_notification, notification);
    			}
    			
    		} else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.broadcast.CANCELLED".equals(action)) {
    			
    			String key = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI");
    			if (key != null && key.length() > 0 && 
    					(isCurrent || cache.isTracked(key))) {
    				
					// Only a cancel that is current or still queued releases the key and lowers
					// the counter, so a repeated cancel for an already released key on another
					// file does not count twice.
					cache.setStatus(key, CacheStatus.CANCELLED);
        			
        			if (isCurrent || isQueued(key)) {
					    if (queuedUris != null) {
					    	queuedUris.remove(key);
					    	if (queuedUris.isEmpty()) {
					    		queuedUris = null;
					    	}
					    }
		
					    // Can kill off the notification now if no pending downloads
					    activeDownloads--;
					    if (activeDownloads <= 0) {
					    	activeDownloads = 0;
					    	saveIfChanged();
					    	stopForeground(true);
					    }
        			}
    			}
			    
    		} else if ("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.broadcast.ERROR".equals(action)) {
    			
    			String key = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI");
    			if (key != null && key.length() > 0 && 
    					(isCurrent || cache.isTracked(key))) {
    				
    				cache.setStatus(key, CacheStatus.ERROR);
        			
    				// A non-empty message is sent in the FILE extra of the ERROR broadcast.
    				// Without one, broadcastError sends an ERROR with an empty FILE.
    				String errorMsg = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.ERROR_MESSAGE");
					if (errorMsg != null && errorMsg.length() > 0) {
						AudioCacheService svc = AudioCacheService.this;
			    		Intent broadcast = new Intent();
			    		broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.ERROR");
			    		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILE", errorMsg);
			        	svc.broadcastManager.sendBroadcast(broadcast);
			    		
					} else {
						broadcastError();
					}

        			if (isCurrent || isQueued(key)) {
					    if (queuedUris != null) {
					    	queuedUris.remove(key);
					    	if (queuedUris.isEmpty()) {
					    		queuedUris = null;
					    	}
					    }
		
			    		// Can kill off the notification now if no pending downloads
			    		activeDownloads--;
			    		if (activeDownloads <= 0) {
			    			activeDownloads = 0;
			    			saveIfChanged();
			    			stopForeground(true);
			    		}
        			}
    			}
			}
    	}
    }
    
    /**
     * A request for the file already being saved is ignored. A request for a different name starts
     * another save and replaces savingFile, so reports of the earlier save are then ignored. The
     * saver intent carries only the name, which is why the map is registered first.
     */
    private void startSaving(String newFile, AudioCacheMap newCache) {
		if (newFile != null && newFile.length() > 0 && newCache != null) {
			if (!newFile.equals(savingFile)) {
	        	Intent cacheSaver = new Intent(this, AudioCacheSaver.class);
	        	
	        	// Register the cache so it can be looked up by file name
	        	registerCache(newFile, newCache);
	        	
	        	// Pass the file name to the saver
	        	cacheSaver.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME", newFile);
	        	savingFile = newFile;
	        	ContextCompat.startForegroundService(this, cacheSaver);
			}
    		
		}
    }
    
    /**
     * If no map is registered under key, a fresh map is created, registered and filled by a
     * background load, and merge is not used. Otherwise the registered map gets this service's
     * listeners and becomes current, optionally absorbing the old map first. Either way
     * currentFile becomes key.
     */
    private void selectFile(String key, boolean merge) {
    	AudioCacheMap newCache = getCache(key);
		if (newCache == null) {
	    	cache = new AudioCacheMap(deleteListener);
	    	cache.statusListener = statusListener;
	    	registerCache(key, cache);
	    	startLoading(key);
	    	
		} else {
			newCache.deleteListener = deleteListener;
			newCache.statusListener = statusListener;
			if (merge && cache != null && newCache != cache) {
				newCache.mergeFrom(cache);
			}
			cache = newCache;
		}
		currentFile = key;
    }
    
    // AudioCacheService API

	/**
     * Makes <var>fname</var> the current cache file. The current cache is
     * saved first; if there is no current file yet, the cache is merged into
     * the cache of the new file.
     */
    public final void setCurrentFile(String fname) {
    	// fname must be non-null, because length() is called on it. On the first switch
    	// (currentFile empty) the in-memory map is merged into the new file's map. Later switches
    	// save the old map under the old name and take the new map as it is. When cache is null,
    	// the new file is selected directly.
    	if (fname.length() > 0) {
	    	if (cache != null) {
	    		if (fname.equals(currentFile)) return;
	    		
	    		// Keep the current cache file and write out the cache, 
	    		// before selecting and loading the new file
	    		if (currentFile != null && currentFile.length() > 0) {
			    	registerCache(currentFile, cache);
			    	// Must run before selectFile, because startSaving captures the cache reference
			    	// that selectFile is about to replace.
			    	saveCache(currentFile);
	    		} else {
	    			selectFile(fname, true);
	    			return;
	    		}
			}
			// select the requested file
	    	selectFile(fname, false);
    	}
	}
    
	/**
     * Saves the current cache to <var>fname</var> in the background.
     */
	private void saveCache(String fname) {
    	startSaving(fname, cache);
	}
	
	/**
	 * The set is created on demand and adding a key twice is harmless.
	 */
	private void trackQueued(String key) {
		if (queuedUris == null) {
			queuedUris = new ArraySet<String>();
		}
		queuedUris.add(key);
	}

	/**
	 * Reports an error that occurred in the service.
	 */
	final void broadcastError() {
		// No file name or message is attached, so receivers get only the fact that something
		// failed.
		Intent broadcast = new Intent();
		broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILE", "");
    	broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Reports an error for <var>filename</var> with a message.
	 */
	final void broadcastFileError(String filename, String errorMsg) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.ERROR_MESSAGE", errorMsg);
		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILE", filename);
    	broadcastManager.sendBroadcast(broadcast);
	}

	final void broadcastCancelled(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.CANCELLED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME", filename);
    	broadcastManager.sendBroadcast(broadcast);
	}
	
	final void broadcastLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.LOADED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME", filename);
    	broadcastManager.sendBroadcast(broadcast);
	}
	
	/**
     * Loads a cache file in the background through {@link AudioCacheLoader}.
     * A request for the file that is already loading is ignored.
	 */
	final void startLoading(String newFile) {
		// loadingFile is set before the loader starts, so a second request for the same name made
		// before the result arrives is ignored.
		if (newFile != null && newFile.length() > 0) {
			if (!newFile.equals(loadingFile)) {
	        	Intent cacheLoader = new Intent(this, AudioCacheLoader.class);
	        	cacheLoader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME", newFile);
	        	loadingFile = newFile;
	        	startService(cacheLoader);
	        	if (newFile.equals(pendingFile)) {
	        		pendingFile = "";
	        	}
			}
    		
		}
	}
    
	// AudioCacheApi
	
	 public final void setStatus(String key, CacheStatus status) {
	    	if (cache != null) {
	    		cache.setStatus(key, status);
	    	}
     }
	
	 /**
	  * Same null rule as setStatus.
	  */
	 public final void setProgress(String key, int progress) {
	    	if (cache != null) {
	    		cache.setProgress(key, progress);
	    	}
    }

    /**
     * Sets the keep flag of the cache item for <var>path</var>.
     */
    public final void setKeep(String path, boolean keep) {
    	// Same null rule as setStatus.
    	if (cache != null) {
    		cache.setKeep(path, keep);
    	}
    }
    
    /**
     * Null keys and an unset set both give false.
     */
    final boolean isQueued(String key) {
    	return queuedUris != null && 
    			key != null && queuedUris.contains(key);
    }

	/**
	 * Returns true when the key is already queued, when a cached copy's file still exists
	 * (ALREADY_IN_CACHE is sent), or when a download was started. Returns false for a null or
	 * empty key, a null cache, or no connectivity. Example: a cached key whose file was removed
	 * falls through and is downloaded again.
	 */
	public final boolean enqueueDownload(
			final String key, boolean forceOverwrite,
            boolean autoplay, PendingIntent autoplayIntent) {

        if (isQueued(key)) {
            // Already pending
        	return true;
        }
        
		// Use cached item by default, but still allow
        // explicit overwriting of the remote media for paths
		if (cache != null && key != null && key.length() > 0) {
			// forceOverwrite only skips this cache check. The downloader is still told not to
			// overwrite.
			if (!forceOverwrite && cache.isCached(key)) {
	    		final String path = cache.getPath(key);
	    		if (new File(path).exists()) {
	        		cache.setStatus(key, CacheStatus.READY);
		    		Intent broadcast = new Intent();
		    		broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE");
		    		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", key);
		    		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TO_PATH", path);
		        	broadcastManager.sendBroadcast(broadcast);
		            return true;
			    }
	    	}
			
			if (ConnectivityHelper.isConnected()) {

		        // Keep the service in the foreground while downloads run
		        Notification notification = 
		        		getNotificationBuilder()
		        			.setContentText("")
		        			.build();
		        // Raised before the service enters the foreground. The terminal branches in the
		        // receivers lower it again.
		        activeDownloads++;
				startForeground(R.id.audio_download_notification, 
						notification);

				cache.setStatus(key, CacheStatus.QUEUED);

				// Queue the download with FileDownloader
	            new File(cache.getDirectory()).mkdirs();
	            // The new path is stored in the map first, and the downloader is then sent the
	            // stored value.
	            String path = cache.createPath(key);
	    		cache.setPath(key, path);
	            Intent downloader = new Intent(this, FileDownloader.class);
	            downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", key);
	            downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TO_PATH", cache.getPath(key));
	            downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.ACCEPT_HEADER", "audio/*");
	            downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", autoplay);
	            if (autoplayIntent != null) {
	            	downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY_INTENT", autoplayIntent);
	            }

	            // Add the file name of the cached item that this download will alter,
	            // allowing the necessary work to happen via the updater service
	            downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUDIO_CACHE_FILENAME", currentFile);
		        downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TIMESTAMP", System.currentTimeMillis());
	
	            downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.OVERWRITE", false);
	            
	            // Reject HTML responses
	            ArrayList<String> errorTypes = new ArrayList<String>();
	            // Responses of these MIME types are listed for the downloader as unacceptable.
	            errorTypes.add("text/html");
	            downloader.putStringArrayListExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.UNACCEPTABLE_MIME_TYPES", errorTypes);
	
	            startService(downloader);
	
	            // Tracked after the request is sent, so until now isQueued still allowed a
	            // duplicate call to reach this point.
	            trackQueued(key);
	            return true;
			}
		}
        return false;
    }
	
	final void broadcastDownloaded(String key, String path) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.DOWNLOADED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", key);
		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TO_PATH", path);
    	broadcastManager.sendBroadcast(broadcast);
	}
	
	final void broadcastDeleted(String key, String path) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.broadcast.DELETED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", key);
		broadcast.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TO_PATH", path);
    	broadcastManager.sendBroadcast(broadcast);
	}

    /**
     * Asks {@link AudioCacheLoader} to load <var>fname</var> and merge it into
     * the current cache, then delete it.
     */
    public final void requestMerge(String fname) {
    	// fname must be non-null. Names flagged by markNotFound and the current file are skipped.
    	// The loader's result then takes the merge path in the loader receiver.
    	if (fname.length() > 0) {
			boolean notFound = false;
			
			// Skip files already marked as not found
			if (fname.length() > 0) {
	    		SharedPreferences preferences = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
	    		if (preferences != null) {
		            notFound = preferences.getBoolean("notfound_" + fname, false);
	    		}
			}
			
			if (!notFound && !fname.equals(currentFile)) {
	        	Intent cacheLoader = new Intent(this, AudioCacheLoader.class);
	        	cacheLoader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME", fname);
	        	cacheLoader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.MERGE_AND_DELETE", true);
	        	startService(cacheLoader);
			}
    	}
    }

	/**
	 * Downloads <var>contentUri</var> unless a cached copy exists.
	 */
	public final boolean downloadFile(String contentUri) {
		// Same as enqueueDownload without overwrite or autoplay, so a cached copy whose file
		// exists is reused.
		return enqueueDownload(contentUri, false, false, null);
	}
	
	/**
	 * Cancels the download of {@code contentUri} if it is queued or running.
	 */
	public final void cancelDownload(String contentUri) {
		// Only QUEUED or DOWNLOADING items are cancelled. The outcome comes back as a
		// FileDownloader CANCELLED broadcast, which updates the status and the counter.
		if (cache != null && contentUri != null && contentUri.length() > 0) {
			CacheStatus state = cache.getStatus(contentUri);
			if (state == CacheStatus.QUEUED || 
				state == CacheStatus.DOWNLOADING) {
		        Intent downloader = new Intent(
		        		"com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.action.CANCEL", null, 
		        		getApplicationContext(), FileDownloader.class);
		        downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI", contentUri);
		        downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.TIMESTAMP", System.currentTimeMillis());
		        downloader.putExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUDIO_CACHE_FILENAME", currentFile);
		        startService(downloader);
			}
		}
	}
	
	/**
	 * Returns true once the key is cached and the device is connected, before the asynchronous
	 * delete finishes and even when the stored path is empty. The entry stays in the map with its
	 * keep flag cleared and status READY.
	 */
	public final boolean removeCached(String contentUri) {
		boolean success = false;
		if (cache != null && contentUri != null && 
				contentUri.length() > 0 && ConnectivityHelper.isConnected() && 
				cache.isCached(contentUri)) {
    		final String path = cache.getPath(contentUri);
        	if (path != null && path.length() > 0) {
        		final String key = contentUri;
        		if (new File(path).exists()) {
	        		FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
						@Override
						public void onDeleted(boolean deleted) {
							// Runs after the background delete. Failure leaves the keep flag and
							// status unchanged and sends an error naming the path.
							if (deleted) {
				                // Keep the entry but clear its keep flag
				                cache.setKeep(key, false);
				                cache.setStatus(key, CacheStatus.READY);
								broadcastDeleted(key, path);
								
							} else {
					            broadcastFileError(key, getString(R.string.unable_to_delete_file, path));
							}
						}
	        		});
	        		fileDeleteTask.execute(path);
        		} else {
                    // Keep the entry but clear its keep flag
                    cache.setKeep(key, false);
                    cache.setStatus(key, CacheStatus.READY);
        		}
	    	}
        	success = true;
		}
		return success;
	}
	
	public final CacheItem getCacheItem(String key) {
		// A null cache, as after onDestroy, gives an empty item, false or "" in these getters
		// instead of throwing.
		return cache != null ? cache.getItem(key) : CacheItem.empty();
	}
	
	public final boolean isTracked(String key) {
		return cache != null ? cache.isTracked(key) : false;
	}
	
	public final boolean isCached(String key) {
		return cache != null ? cache.isCached(key) : false;
	}
	
	public final String getCachedPath(String key) {
		return cache != null ? cache.getPath(key) : "";
	}
	
	@Override
    public IBinder onBind(Intent intent) {
	    // Binding clients get the service instance through ServiceBinder and can call the API
	    // methods directly.
	    return new ServiceBinder<AudioCacheService>(this);
    }
    
    @Override
	public void onCreate() {
	    super.onCreate();
	    
	    // Must come first, because every broadcast, receiver registration and listener below
	    // depends on it.
	    broadcastManager = LocalBroadcastManager.getInstance(this);
	    ConnectivityHelper.init(this);
	    notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    // The id matches the "audio_cache" builder channel. Low importance, hidden on the lock
	    // screen, and no lights, vibration or badge keep download progress quiet.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = 
						new NotificationChannel(
								"audio_cache", getString(R.string.audio_manager_notification_channel),
								NotificationManager.IMPORTANCE_LOW);

			// Configure the notification channel.
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
				notificationChannel.setShowBadge(false);

				notificationChannel.enableLights(false);
				notificationChannel.enableVibration(false);
				notificationManager.createNotificationChannel(notificationChannel);
		}
	    
	    // A missing map or the shared EMPTY map is replaced with a fresh one, so the status
	    // listener is never attached to EMPTY.
	    if (cache == null || cache == AudioCacheMap.EMPTY) {
	    	cache = new AudioCacheMap(deleteListener);
	    }
    	// Attached here rather than in the field initializer, so status changes start producing
    	// broadcasts only once broadcastManager exists.
    	cache.statusListener = statusListener;
	    
	    // Each receiver is registered at most once. onDestroy unregisters it and sets the field
	    // back to null.
	    if (downloaderReceiver == null) {
	         IntentFilter downloaderFilter = 
	        		 new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.broadcast.DOWNLOADED");
	         downloaderFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.broadcast.DOWNLOADING");
	         downloaderFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.broadcast.PROGRESS");
	         downloaderFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.broadcast.CANCELLED");
	         downloaderFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.FileDownloader.broadcast.ERROR");
	         downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
	         downloaderReceiver = new FileDownloaderReceiver();
	         if (downloaderReceiver != null) {
	             broadcastManager.registerReceiver(downloaderReceiver, downloaderFilter);
	         }
	    }
	    if (saverReceiver == null) {
	         IntentFilter saverFilter = 
	        		 new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheSaver.broadcast.SAVED");
	         saverFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheSaver.broadcast.CANCELLED");
	         saverFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheSaver.broadcast.ERROR");
	         saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
	         saverReceiver = new AudioCacheSaverReceiver();
	         if (saverReceiver != null) {
	             broadcastManager.registerReceiver(saverReceiver, saverFilter);
	             // The save state starts empty together with its receiver, so no stale name
	             // matches a report.
	             savingFile = "";
	         }
	    }
	    if (loaderReceiver == null) {
	         IntentFilter loaderFilter = 
	        		 new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheLoader.broadcast.LOADED");
	         loaderFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
	         loaderFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheLoader.broadcast.CANCELLED");
	         loaderFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheLoader.broadcast.ERROR");
	         loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
	         loaderReceiver = new AudioCacheLoaderReceiver();
	         if (loaderReceiver != null) {
	             broadcastManager.registerReceiver(loaderReceiver, loaderFilter);
	             loadingFile = "";
	         }
	    }
	    if (updaterReceiver == null) {
	         IntentFilter updaterFilter = 
	        		 new IntentFilter("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheUpdater.broadcast.SAVED");
	         updaterFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheUpdater.broadcast.CANCELLED");
	         updaterFilter.addAction("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCacheUpdater.broadcast.ERROR");
	         updaterFilter.addCategory(Intent.CATEGORY_DEFAULT);
	         updaterReceiver = new AudioCacheUpdaterReceiver();
	         if (updaterReceiver != null) {
	             broadcastManager.registerReceiver(updaterReceiver, updaterFilter);
	         }
	    }
    }

	@Override
	public void onDestroy() {
		// Receivers are removed first, so no late broadcast touches the map after it is cleared
		// below.
		if (downloaderReceiver != null) {
			broadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			broadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingFile = "";
		}
		if (loaderReceiver != null) {
			broadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFile = "";
		}
		if (updaterReceiver != null) {
			broadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		
		// Runs while cache is still set. startSaving registers the map under currentFile, so the
		// saver can still reach it after this service lets go of it.
		saveIfChanged();
		// Detaching the listeners keeps the registered map from calling back into the destroyed
		// service.
		if (cache != null) {
			cache.statusListener = null;
			cache.deleteListener = null;
		}
    	cache = null;
        super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    	// Assumes a non-null intent with an action, because both are dereferenced.
    	// START_NOT_STICKY means the platform does not restart the service after killing it.
    	String action = intent.getAction();
    	if (action.equals("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.START")) {
        	// Nothing
    	} else if (action.equals("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.SAVE_CACHE")) {
    		String newFile = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME");
    		// With no FILENAME extra, the current file is used. With neither, the name stays empty
    		// and startSaving ignores it.
    		if (newFile == null || newFile.length() == 0) {
    			if (currentFile != null && currentFile.length() > 0) {
    				newFile = currentFile;
    			}
    		}
    		
            // With ONLY_IF_CHANGED set, nothing is written unless a change is newer than the last
            // confirmed save.
            boolean onlyIfChanged = intent.getBooleanExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.ONLY_IF_CHANGED", false);
            if (onlyIfChanged) {
            	if (hasChanges()) {
    	    		saveCache(newFile);
            	}
            } else {
	    		saveCache(newFile);
            }
    		
    	} else if (action.equals("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.LOAD_CACHE")) {
    		
    		// A request for the file that is already loading is ignored
    		String newFile = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FILENAME");
    		if (newFile == null || newFile.length() == 0) {
    			if (currentFile != null && currentFile.length() > 0) {
    				newFile = currentFile;
    			}
    		}
    		// An empty name is ignored by startLoading.
    		startLoading(newFile);
    		
    	} else if (action.equals("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.SET_ITEM")) {
    		// Nothing
    	} else if (action.equals("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DOWNLOAD")) {
            // Add this URL to the queue to be downloaded.
        	String key = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = 
					intent.getParcelableExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.AUTOPLAY_INTENT");
	        // The boolean result is dropped. Failures show up only as the absence of a later
	        // broadcast.
	        enqueueDownload(key, overwrite, autoplay, autoplayIntent);
    	} else if (action.equals("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.AudioCache.action.DELETE")) {
        	String key = intent.getStringExtra("com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.extra.FROM_URI");
        	// The result is dropped. Delete results arrive as DELETED or ERROR broadcasts.
        	removeCached(key);
    	}

        return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
        // Returning true makes the platform call onRebind when a client binds again.
        return true;
    }
}
