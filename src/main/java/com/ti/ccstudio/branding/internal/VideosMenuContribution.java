package com.ti.ccstudio.branding.internal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * The videos of the Help menu's "CCS Videos and Tutorials" submenu. The video list is read in the
 * background from the URL that the system property VIDEO_LIST_PROPERTY gives, one video a line as
 * "<title>|<url>", newest first; a line starting with '#' is a comment. Without the property
 * there are no videos.
 */
public class VideosMenuContribution
    extends CompoundContributionItem
{
    public static final String VIDEO_LIST_PROPERTY = "com.ti.ccstudio.branding.videoList";

    /**
     * Each video as {title, url}, newest first; null while the list is being read.
     */
    private static volatile List<String[]> videos;

    /**
     * Reads the video list in the background; the plug-in starts it.
     */
    static void readVideos()
    {
        videos = null;
        Job job = new Job("CCS Videos") {
            @Override
            protected IStatus run(IProgressMonitor monitor)
            {
                List<String[]> list = new ArrayList<>();
                String location = System.getProperty(VIDEO_LIST_PROPERTY);
                if (location != null) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                            new URL(location).openStream(), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            String[] video = line.trim().split("\\|", 2);
                            if (video.length == 2 && !line.startsWith("#")) {
                                list.add(video);
                            }
                        }
                    } catch (Exception e) {
                        BrandingPlugin.log("Could not read the video list " + location, e);
                        list.clear();
                    }
                }
                videos = list;
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }

    /**
     * Null while the list is being read, else whether it holds a newest video.
     */
    public static Boolean hasNewVideo()
    {
        List<String[]> list = videos;
        return list == null ? null : !list.isEmpty();
    }

    public static String getNewVideoUrl()
    {
        List<String[]> list = videos;
        return list == null || list.isEmpty() ? null : list.get(0)[1];
    }

    public static void showNewVideo()
    {
        String url = getNewVideoUrl();
        if (url != null) {
            openVideo(url);
        }
    }

    private static void openVideo(String url)
    {
        try {
            PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(url));
        } catch (Exception e) {
            BrandingPlugin.log("Could not open the video " + url, e);
        }
    }

    @Override
    protected IContributionItem[] getContributionItems()
    {
        List<IContributionItem> items = new ArrayList<>();
        List<String[]> list = videos;
        if (list != null) {
            for (String[] video : list) {
                items.add(new ActionContributionItem(new Action(video[0]) {
                    @Override
                    public void run()
                    {
                        openVideo(video[1]);
                    }
                }));
            }
        }
        return items.toArray(new IContributionItem[0]);
    }
}
