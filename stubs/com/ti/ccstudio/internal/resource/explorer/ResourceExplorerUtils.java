/*
 * Stand-in for the IDE's resource explorer: runs the live action that a URL names. A live-action
 * URL is "liveaction:" and the class name of the LiveAction, with its arguments after '?',
 * separated by '&'.
 */
package com.ti.ccstudio.internal.resource.explorer;

import com.ti.ccstudio.internal.resource.explorer.liveactions.LiveAction;

import org.eclipse.core.runtime.Platform;

public class ResourceExplorerUtils {

    private static final String SCHEME = "liveaction:";

    /** Returns true for a live-action URL, which the browser must not go to. */
    public static boolean executeLiveAction(String location, String currentUrl, LiveAction.Callback callback) {
        if (!location.startsWith(SCHEME)) {
            return false;
        }
        String[] parts = location.substring(SCHEME.length()).split("\\?", 2);
        String[] arguments = parts.length > 1 ? parts[1].split("&") : new String[0];
        try {
            Class.forName(parts[0]).asSubclass(LiveAction.class).getConstructor().newInstance()
                .run(arguments, callback);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Platform.getLog(ResourceExplorerUtils.class).error("No live action: " + location, e);
        }
        return true;
    }
}
