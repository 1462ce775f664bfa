package com.ti.ccstudio.branding.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The videos menu and the new-video indicator, as the workbench registers them. The menu test runs
 * first, before any test reads another video list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VideosTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A video list file of these lines. */
    private File videoList(String... videos) throws Exception {
        File list = folder.newFile();
        Files.write(list.toPath(), Arrays.asList(videos));
        return list;
    }

    /** Points the video list setting at the file and waits until it has been read. */
    private static void readVideoList(File list) {
        System.setProperty(VideosMenuContribution.VIDEO_LIST_PROPERTY, list.toURI().toString());
        VideosMenuContribution.readVideos();
        TestUtil.waitUntil("the video list", () -> VideosMenuContribution.hasNewVideo() != null);
    }

    private static Menu submenu(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, new Event());
        return Arrays.stream(menu.getItems()).filter(item -> text.equals(item.getText().replace("&", "")))
            .findFirst().get().getMenu();
    }

    /** The titles that Help > CCS Videos and Tutorials shows. */
    private static String videosMenu() {
        Menu help = submenu(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().getMenuBar(), "Help");
        Menu videos = submenu(help, "CCS Videos and Tutorials");
        videos.notifyListeners(SWT.Show, new Event());
        return Arrays.stream(videos.getItems()).map(MenuItem::getText).collect(Collectors.joining(", "));
    }

    @Test
    public void menuListsTheVideos() throws Exception {
        // The plug-in read the list that the setting named at start (stubs/videos.txt)
        assertEquals(Boolean.TRUE, VideosMenuContribution.hasNewVideo());
        assertEquals("Getting started, Debugging a project", videosMenu());

        readVideoList(videoList("First video|https://example.com/first", "Second video|https://example.com/second"));
        assertTrue(VideosMenuContribution.hasNewVideo());
        assertEquals("https://example.com/first", VideosMenuContribution.getNewVideoUrl());
        assertEquals("First video, Second video", videosMenu());

        readVideoList(new File(folder.getRoot(), "none"));
        assertFalse(VideosMenuContribution.hasNewVideo());
    }

    /** The indicator in the status bar of the window, once the workbench has put it there. */
    private static CLabel indicator(IWorkbenchWindow window) {
        TestUtil.waitUntil("the indicator", () -> findIndicator(window) != null);
        return findIndicator(window);
    }

    private static CLabel findIndicator(IWorkbenchWindow window) {
        return TestUtil.find(window.getShell(), CLabel.class, l -> l.getImage() == BrandingPlugin.getImage("elcl16/video.png"));
    }

    @Test
    public void newVideoIndicator() throws Exception {
        // The workspace of the tests was new when the workbench started, with a new video in the list.
        assertFalse(indicator(PlatformUI.getWorkbench().getWorkbenchWindows()[0]).getVisible());

        // Each new window's indicator checks the list again.
        IPreferenceStore store = BrandingPlugin.getDefault().getPreferenceStore();
        readVideoList(videoList("Newer video|https://example.com/newer"));
        IWorkbenchWindow window = PlatformUI.getWorkbench().openWorkbenchWindow(null);
        TestUtil.waitUntil("the changed video shown", () -> indicator(window).getVisible());
        assertEquals("https://example.com/newer", store.getString("lastNewVideo"));
        window.close();

        IWorkbenchWindow again = PlatformUI.getWorkbench().openWorkbenchWindow(null);
        TestUtil.waitUntil("the unviewed video shown", () -> indicator(again).getVisible());
        Event click = new Event();
        click.button = 1;
        indicator(again).notifyListeners(SWT.MouseUp, click);
        assertFalse(indicator(again).getVisible());
        assertEquals("https://example.com/newer|true", store.getString("lastNewVideo"));
        TestUtil.waitUntil("the video opened", () -> TestUtil.systemBrowserOpened("https://example.com/newer"));
        again.close();
    }
}
