/*
 * Builds an IntentFilter matching the first action plus any extra ones; with one argument the
 * filter holds just that action.
 */
package app.webview;

import android.content.IntentFilter;

public final class IntentFilters {

    public static IntentFilter create(String action, String... others) {
        IntentFilter filter = new IntentFilter(action);
        for (String another : others) {
            filter.addAction(another);
        }
        return filter;
    }
}
