package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the system's part under Robolectric, which neither starts nor connects services: it builds
 * each service the app starts or binds, delivers the started intents to it and hands its binder
 * to bindService. It also records local broadcasts.
 */
public final class ServiceHost {

    /**
     * Polled on the test thread once per round of await, after the looper has run and queued
     * services have been delivered.
     */
    public interface Condition {
        boolean holds();
    }

    /**
     * Prefix of the player's action names; "START" and "PLAY" are added to it for the bind
     * registrations.
     */
    static final String AUDIO_ACTION = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.audio.action.";

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class. An entry means the service has been created and its binder
     * registered; destroy removes it, so the next service() call builds a fresh instance.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<Class<?>, ServiceController<? extends Service>>();
    /**
     * Every intent await has taken from the queue, in order and including binds. The host never
     * clears it, but callers may.
     */
    private final List<Intent> started = new ArrayList<Intent>();
    /**
     * Shared by all services and never reset, so start ids keep rising across services: 1, 2, 3
     * and so on.
     */
    private int startId;

    public ServiceHost() {
        // A new Application per test: local broadcasts start over with it, as in a new process.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** The running instance of cls, created (and made bindable) on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            // create() runs onCreate before the instance is stored or bound.
            controller = Robolectric.buildService(cls).create();
            services.put(cls, controller);
            // The app binds its services with no action, or the player with START or PLAY.
            ShadowApplication shadowApp = shadowOf(app);
            ComponentName component = new ComponentName(app, cls);
            for (String action : new String[] {null, AUDIO_ACTION + "START", AUDIO_ACTION + "PLAY"}) {
                Intent bind = new Intent(action, null, app, cls);
                // onBind is called here once per action, and that binder is what the app's later
                // bindService with a matching intent receives.
                shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, component, controller.get().onBind(bind));
            }
        }
        // The cast holds because each map entry was built from the class used as its key.
        return (T) controller.get();
    }

    /** Ends the instance of cls, as the system does when the app goes away. */
    public void destroy(Class<? extends Service> cls) {
        // An unknown or already destroyed class is a no-op.
        ServiceController<? extends Service> controller = services.remove(cls);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Every intent delivered so far. */
    public List<Intent> started() {
        return started;
    }

    /** Runs the main looper and delivers started services until the condition holds. */
    public boolean await(Condition condition, long timeoutMs) {
        // The deadline is wall-clock. With timeoutMs 0 there is still one full round of looper,
        // delivery and condition check before false is returned.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                // Each intent is recorded before delivery, so it appears in started even if
                // delivery throws.
                started.add(next);
                try {
                    // A class that is not a Service fails asSubclass with ClassCastException; a
                    // missing class becomes an IllegalStateException.
                    Class<? extends Service> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                    Service service = service(cls);
                    // Robolectric lists bindService intents with the started ones. The app starts
                    // its bindable services with an action only, so one without is a bind.
                    if (next.getAction() != null || service.onBind(next) == null) {
                        // Flags are 0, and the pre-increment makes the first start id 1.
                        service.onStartCommand(next, 0, ++startId);
                    }
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                // Work the service posted runs before the next intent, and any starts it queues
                // are picked up by this same inner loop.
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (condition.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a timeout would.
                return false;
            }
        }
    }

    /** Lets the app run for a while. */
    public void settle(long ms) {
        // The condition never holds, so this always runs for the full ms, delivering everything
        // queued along the way.
        await(new Condition() {
            @Override
            public boolean holds() {
                return false;
            }
        }, ms);
    }

    /** Records the local broadcasts of the given actions. */
    public List<Intent> record(String... actions) {
        // Filled on the main looper as broadcasts arrive, so callers read it after an await.
        final List<Intent> received = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        // With the default category in the filter, broadcasts that carry that category still
        // match; intents with no categories match either way.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : actions) {
            filter.addAction(action);
        }
        // The receiver is never unregistered; it lasts until the next ServiceHost resets the
        // manager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /** Waits for a recorded broadcast of action; null when none came. */
    public Intent awaitBroadcast(final List<Intent> received, final String action, long timeoutMs) {
        // Returns the first matching intent, including one that arrived before this call; on
        // timeout it returns null.
        await(new Condition() {
            @Override
            public boolean holds() {
                return find(received, action) != null;
            }
        }, timeoutMs);
        return find(received, action);
    }

    /**
     * action must be non-null. Intents are checked in arrival order, and ones with a null action
     * never match.
     */
    public static Intent find(List<Intent> received, String action) {
        for (Intent intent : received) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
