package com.ti.ccstudio.branding.internal;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Waits in the UI thread, finds widgets and records the workbench log for the tests.
 */
final class TestUtil {

    /** What the workbench log received since the tests started. */
    static final List<IStatus> LOG = Collections.synchronizedList(new ArrayList<>());

    static {
        Platform.addLogListener((status, plugin) -> LOG.add(status));
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            pause(display);
        }
    }

    /** Lets the UI run for the given time. */
    static void idle(long millis) {
        Display display = Display.getCurrent();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            pause(display);
        }
    }

    private static void pause(Display display) {
        if (!display.readAndDispatch()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Whether the system browser's stand-in (src/test/xdg) was given the URL. */
    static boolean systemBrowserOpened(String url) {
        try {
            return Files.readAllLines(Paths.get(System.getenv("SYSTEM_BROWSER_LOG"))).contains(url);
        } catch (IOException e) {
            return false;
        }
    }

    /** The first control of the given type below root that matches, or null. */
    static <T extends Control> T find(Control root, Class<T> type, Predicate<T> matches) {
        if (type.isInstance(root) && matches.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                T found = find(child, type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
