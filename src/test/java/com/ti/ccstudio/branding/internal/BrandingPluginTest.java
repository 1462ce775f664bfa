/*
 * Checks the branding plug-in's shared helpers inside the running platform: its two logging calls
 * reach the platform log that TestUtil records, images come from a cache, a missing icon falls
 * back to the missing-image descriptor and is logged, and the bundle exports the
 * com.ti.ccstudio.branding package. The log tests clear TestUtil.LOG first and then poll for the
 * entries they expect.
 */
package com.ti.ccstudio.branding.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.junit.Test;
import org.osgi.framework.namespace.PackageNamespace;
import org.osgi.framework.wiring.BundleWiring;

public class BrandingPluginTest {

    @Test
    public void logsToTheWorkbenchLog() {
        // LOG holds everything logged since the tests started, so without clearing it the indices
        // read below would point at older entries.
        TestUtil.LOG.clear();
        BrandingPlugin.logWarnings("Parent", new String[] { "First", "Second" });
        BrandingPlugin.log("Failed", new IllegalStateException("cause"));
        // The entries are read by index, so this relies on them arriving in call order: the
        // warnings at 0 and the error at 1.
        TestUtil.waitUntil("two log entries", () -> TestUtil.LOG.size() == 2);

        IStatus warnings = TestUtil.LOG.get(0);
        assertEquals(IStatus.WARNING, warnings.getSeverity());
        assertEquals("Parent", warnings.getMessage());
        // logWarnings gives one WARNING parent carrying the first argument, with one child status
        // for each string.
        assertArrayEquals(new String[] { "First", "Second" },
            Arrays.stream(warnings.getChildren()).map(IStatus::getMessage).toArray());
        IStatus error = TestUtil.LOG.get(1);
        assertEquals(IStatus.ERROR, error.getSeverity());
        assertEquals(BrandingPlugin.PLUGIN_ID, error.getPlugin());
        assertEquals("cause", error.getException().getMessage());
    }

    @Test
    public void loadsEachImageOnce() {
        // The same instance from both calls shows that the second call is served from the cache.
        assertSame(BrandingPlugin.getImage("obj/welcome16.gif"), BrandingPlugin.getImage("obj/welcome16.gif"));
    }

    @Test
    public void missingIconGivesTheMissingImageAndIsLogged() {
        TestUtil.LOG.clear();
        // The logged message names "icons/no/such.gif", so the path given is resolved below the
        // icons folder.
        assertSame(ImageDescriptor.getMissingImageDescriptor(), BrandingPlugin.createImageDescriptor("no/such.gif"));
        TestUtil.waitUntil("a log entry", () -> TestUtil.LOG.stream()
            .anyMatch(status -> status.getMessage().contains("icons/no/such.gif")));
    }

    @Test
    public void exportsTheHighlightsProviderType() {
        BundleWiring wiring = Platform.getBundle(BrandingPlugin.PLUGIN_ID).adapt(BundleWiring.class);
        // The bundle's wiring must offer a package capability whose package attribute is
        // com.ti.ccstudio.branding.
        assertTrue(wiring.getCapabilities(PackageNamespace.PACKAGE_NAMESPACE).stream().anyMatch(
            c -> "com.ti.ccstudio.branding".equals(c.getAttributes().get(PackageNamespace.PACKAGE_NAMESPACE))));
    }
}
