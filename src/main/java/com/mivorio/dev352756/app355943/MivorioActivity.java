/*
 * Base activity for the app's screens. In onCreate it applies a detail style to the theme when
 * isDetailActivity is true, then calls super, then the subclass's setContentView hook, then shows
 * the Up arrow according to isParentReachable. For Up, onOptionsItemSelected starts the first
 * entry of getParentClassNamesArray through Navigator and finishes this screen. ThemeResolver
 * reads colorPrimary and compares the navigation_style string, and ParentChecker combines that
 * comparison with the parent names.
 */
package com.mivorio.dev352756.app355943;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: builds the content through the subclass hooks, titles the action bar
 * and takes Up back to the first parent class.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract void setContentView();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * The detail style for this app, which has no background image.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // The style goes onto the theme before super.onCreate and setContentView, so views
            // inflated afterward see the overridden attributes.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        // The action bar is read only after the content is set, and it may be null when neither
        // the theme nor the layout provides one.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String[] parents = getParentClassNamesArray();
        // Only the home item is handled here, and only when at least one parent name exists; any
        // other item, or an empty array, goes to the superclass.
        if (item.getItemId() == android.R.id.home && parents.length > 0) {
            try {
                // Class.forName resolves the first name only. A name that does not resolve returns
                // false, which leaves the item unhandled and this screen open.
                Intent intent = new Intent(this, Class.forName(parents[0]));
                // With CLEAR_TOP, an existing parent instance in the task is brought forward and
                // the activities above it are removed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Navigator.start(this, intent);
                // This screen is closed after starting the parent, so Up does not leave it on the
                // back stack.
                finish();
                return true;
            } catch (ClassNotFoundException ex) {
                return false;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ThemeResolver {

        /** The theme's colorPrimary. */
        public static int resolveColor(Context context) {
            TypedArray values = context.obtainStyledAttributes(new int[]{R.attr.colorPrimary});
            // The default of 0 is returned when the theme defines no colorPrimary, and the
            // TypedArray is recycled once the value has been read.
            int color = values.getColor(0, 0);
            values.recycle();
            return color;
        }

        /** Whether the app's navigation style setting is the given style. */
        public static boolean matchesStyle(Context context, String style) {
            // The comparison uses equals, so it is case-sensitive, and a null style gives false.
            return context.getString(R.string.navigation_style).equals(style);
        }
    }

    public static class ParentChecker {

        /** The style matches and the activity names a parent class other than its own. */
        public boolean isReachable(Activity activity, String style) {
            // The result is false when the style differs or the activity is not a MivorioActivity,
            // since only a MivorioActivity has parent names.
            if (!ThemeResolver.matchesStyle(activity, style) || !(activity instanceof MivorioActivity)) {
                return false;
            }
            // The method returns true at the first name that differs from the activity's own class
            // name. An empty array, or one listing only the activity itself, gives false. For
            // example, names {Index, Detail} checked on Detail return true at Index.
            for (String name : ((MivorioActivity) activity).getParentClassNamesArray()) {
                if (!name.equals(activity.getClass().getName())) {
                    return true;
                }
            }
            return false;
        }
    }
}
