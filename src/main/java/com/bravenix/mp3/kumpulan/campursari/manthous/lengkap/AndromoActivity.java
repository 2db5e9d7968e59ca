/*
 * Base for the app's screens: subclasses fill in hooks and this class calls them in a fixed order.
 * onCreate initialises ConnectivityHelper, lets the subclass build its views through
 * setContentView(), then hides the action bar or decides whether to show the Up arrow.
 * onPostCreate reads the toolbar colours from the theme, and can darken the status bar to match.
 * onResume posts delayedAdLoad and onPause removes it, so ads load only while the screen stays
 * shown. Up in onOptionsItemSelected opens the first parent class that resolves, and otherwise
 * just finishes.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * The screens' base. onCreate sets the content through setContentView(), sets up the action bar
 * when isToolbarEnabled() and offers Up when the screen has a reachable parent (or is a detail
 * screen); once the screen's views are built it gets the action bar's colours through
 * onToolbarSwatchReady, and once it is shown onDelayedAdLoad is called.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Tells whether any of a screen's parents can be opened. */
    public static class ParentChecker {
        /**
         * @param navigationStyle the navigation style of the screen; with "material" Up is the
         *                        action bar's arrow
         */
        public boolean isReachable(AndromoActivity activity, String navigationStyle) {
            // Each parent is asked about in array order, and the first one the package manager
            // knows answers true; an empty array gives false.
            PackageManager manager = activity.getPackageManager();
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    // Flags 0: only whether the activity is declared matters, and an undeclared
                    // one throws NameNotFoundException.
                    manager.getActivityInfo(new ComponentName(activity, name), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException notDeclared) {
                    // try the next parent
                }
            }
            return false;
        }
    }

    /**
     * One shared instance, so onPause removes exactly the callback that onResume posted.
     */
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up before the subclass builds its views in setContentView().
        ConnectivityHelper.init(this);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Without a toolbar the bar is hidden and Up is never configured.
            if (!isToolbarEnabled()) {
                actionBar.hide();
            } else {
                // A detail screen always gets the arrow; any other screen needs at least one
                // parent name and isParentReachable() to return true, which by default it does
                // not, so a plain screen shows no arrow.
                actionBar.setDisplayHomeAsUpEnabled(isDetailActivity() || (getParentClassNamesArray().length > 0 && isParentReachable()));
            }
        }
    }

    /** The screen has built its views: the action bar's colours are handed to it. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Skipped when the toolbar is off or there is no action bar, so onToolbarSwatchReady is
        // then never called.
        if (isToolbarEnabled() && getSupportActionBar() != null) {
            int background = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
            // The foreground colour comes from the theme that the toolbar_theme attribute points
            // to, not from the activity theme itself.
            int foreground = ThemeUtils.readToolbarColor(ThemeUtils.obtainTheme(this, ThemeUtils.resolveAttr(this, R.attr.toolbar_theme)));
            onToolbarSwatchReady(background, foreground);
            if (getHandleCustomWindowColor()) {
                float[] hsv = new float[3];
                Color.colorToHSV(background, hsv);
                // Only the brightness changes: e.g. a background with HSV value 1.0 gives a status
                // bar at 0.8, with the same hue and saturation.
                hsv[2] *= 0.8f;
                getWindow().setStatusBarColor(Color.HSVToColor(hsv));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the decor view's message queue, so onDelayedAdLoad runs after onResume has
        // returned and not inside it.
        getWindow().getDecorView().post(delayedAdLoad);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause, so a screen that is paused before the post has run never
        // loads its ads.
        getWindow().getDecorView().removeCallbacks(delayedAdLoad);
        super.onPause();
    }

    /** Sets the screen's content view. */
    protected abstract void setContentView();

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected void setToolbarTitle(int titleRes) {
        setTitle(titleRes);
    }

    /** Finishes the options menu that the screen inflated; the menu is shown. */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean searchable) {
        return true;
    }

    /** Called once the screen is shown, when its ads may load. */
    public void onDelayedAdLoad() {
    }

    /** The action bar's background and foreground colours; -1 when one is not known. */
    protected void onToolbarSwatchReady(int toolbarBackground, int toolbarForeground) {
    }

    /** The class names of the screens Up leads to, first one that opens. */
    public abstract String[] getParentClassNamesArray();

    protected boolean isParentReachable() {
        return false;
    }

    /** True when the screen colours the status bar after its action bar. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** A detail screen always offers Up. */
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * String.valueOf turns a null title into the text "null" rather than throwing.
     */
    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return "";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's Up arrow.
        if (item.getItemId() == android.R.id.home) {
            for (String name : getParentClassNamesArray()) {
                // CLEAR_TOP brings back an existing parent instance from the back stack and closes
                // the screens above it, instead of stacking a new copy.
                Intent up = new Intent().setClassName(this, name).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // resolveActivity gives null for a class that is not declared, so the next name is
                // tried.
                if (up.resolveActivity(getPackageManager()) != null) {
                    startActivity(up);
                    finish();
                    return true;
                }
            }
            // No parent resolves, so Up behaves like going back.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
