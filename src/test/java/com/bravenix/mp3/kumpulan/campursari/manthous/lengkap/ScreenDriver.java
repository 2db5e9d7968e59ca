/*
 * Builds the surroundings a screen test needs and then acts on the screen as a user would. The
 * constructor sets every track to a fixed length, reports external storage as mounted, copies the
 * assets into a temporary folder, starts the media stub on port 8642 over that copy, and has
 * ServiceHost create the cache and audio services. open must be called before any method that
 * reads the activity, because the controller is only set there. Each action ends with settle, so
 * the app's services and background work finish before the caller's next assertion.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives one screen as a person would, with ServiceHost playing the system's part and the media
 * stub serving the shipped playlists' remote tracks on its default port. Tracks last ten seconds.
 */
public final class ScreenDriver<T extends Activity> {

    /**
     * The duration every data source reports; play with more than this reaches a track's end.
     */
    public static final int TRACK_MILLIS = 10000;

    public final ServiceHost host = new ServiceHost();
    /**
     * Left non-final and public so tests can stop it and act as if the feed were down; close stops
     * it again.
     */
    public MediaStub stub;
    /** The folder the stub serves: a copy of the assets, so a test can add a file. */
    public final File served;
    private final Class<T> screen;
    private ActivityController<T> controller;

    public ScreenDriver(Class<T> screen) throws IOException {
        this.screen = screen;
        // Zero preparation delay, so a track can start as soon as it is asked for.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0);
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The copy is flat: each entry at the top of src/main/assets is copied by name into the
        // new temporary folder.
        served = Files.createTempDirectory("served").toFile();
        for (File file : new File("src/main/assets").listFiles()) {
            Files.copy(file.toPath(), new File(served, file.getName()).toPath());
        }
        stub = MediaStub.start(8642, served);
        // Both services are created before any screen opens.
        host.service(AudioCacheService.class);
        host.service(AudioService.class);
    }

    /**
     * Opens the screen anew, as from the launcher, and waits until it lists its rows: 58 and 64
     * get their list from their playlist manager's thread.
     */
    public T open() {
        // setup takes the activity through create, start and resume; the wait then allows up to
        // 20000 ms for the adapter to hold at least one row.
        controller = Robolectric.buildActivity(screen).setup();
        host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                RecyclerView.Adapter adapter = ((RecyclerView) view(R.id.recycler)).getAdapter();
                return adapter != null && adapter.getItemCount() > 0;
            }
        }, 20000);
        settle();
        return activity();
    }

    /** Closes the screen and opens it again. */
    public T reopen() {
        // Tears down the current controller; open then replaces it with a new one.
        controller.pause().stop().destroy();
        settle();
        return open();
    }

    /** Turns the phone: the screen is recreated with its saved state. */
    public T rotate() {
        // The "+land" qualifier switches the configuration to landscape before recreate runs.
        RuntimeEnvironment.setQualifiers("+land");
        controller.recreate();
        settle();
        return activity();
    }

    public T activity() {
        return controller.get();
    }

    public void close() {
        // The controller is null if open was never called; the stub is stopped either way.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        stub.stop();
    }

    /** Lets the app run until its services and tasks are quiet. */
    public void settle() {
        host.settle(200);
    }

    /** Lets playback time pass. */
    public void play(long millis) {
        // Advances the main looper's clock, which the shadow player's position follows, then lets
        // the app catch up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public <V extends View> V view(int id) {
        // The cast is unchecked, so a wrong type fails with a ClassCastException where the caller
        // assigns the result.
        return (V) activity().findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    public boolean shown(int id) {
        View view = view(id);
        // A missing view counts as not shown.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void click(int id) {
        view(id).performClick();
        settle();
    }

    public void menu(int id) {
        shadowOf(activity()).clickMenuItem(id);
        settle();
    }

    private RecyclerView list() {
        RecyclerView list = view(R.id.recycler);
        // A RecyclerView makes holders only for rows inside its laid-out area; measuring and
        // laying it out at 480 by 4000 px gives every row a holder, as long as all rows fit in
        // that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The titles the list's rows show. */
    public List<String> rowTitles() {
        RecyclerView list = list();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The holder for a row outside the laid-out area would be null.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            titles.add(((TextView) row.itemView.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    public void tapRow(int position) {
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Long-presses a row and picks the context menu entry of the group given. */
    public boolean contextMenu(int position, int group) {
        // ContextMenuBuilder collects the row's entries as a long-press would; the first entry in
        // the given group goes to the activity, and its return value is passed back.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity());
        list().findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getGroupId() == group) {
                boolean handled = activity().onContextItemSelected(item);
                settle();
                return handled;
            }
        }
        throw new AssertionError("no context menu entry of group " + group);
    }

    /** True while a spinner (the refresh action's progress view) shows. */
    public boolean spinnerShown() {
        return spinnerIn(activity().getWindow().getDecorView());
    }

    private static boolean spinnerIn(View view) {
        // A SeekBar is itself a ProgressBar, so it is excluded; isShown also requires every
        // ancestor to be visible.
        if (view instanceof ProgressBar && !(view instanceof SeekBar) && view.isShown()) {
            return true;
        }
        // Searches the view tree depth first and stops at the first spinner found.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (spinnerIn(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The latest dialog while it shows; null when none does. */
    public Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog stays recorded after it is dismissed, so isShowing tells whether it is
        // still up.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The intent of the latest activity the screen started. */
    public Intent startedActivity() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so a second call
        // returns the one after it, or null.
        return shadowOf(activity()).getNextStartedActivity();
    }
}
