/*
 * Shows a clickable video icon with a balloon tip in a workbench toolbar when a new video is
 * announced. The no-argument constructor schedules a UI job that polls VideosMenuContribution
 * every second until it knows whether a new video exists. The job then compares the video URL with
 * the one stored in the plugin preferences as "URL|VIEWED". A changed URL shows the icon and, 0.5
 * s later, the balloon, which closes 5 s after the request. An unchanged, unviewed video shows
 * only the icon. Clicking the icon marks the video viewed and opens it.
 */
package com.ti.ccstudio.branding.internal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Simple label contribution to allow indication of new videos
 */
public class NewVideoStatusBarIndicator
    extends WorkbenchWindowControlContribution
{
    private final String PREF__LAST_NEW_VIDEO = "lastNewVideo";
	private CLabel       label;
	private ToolTip       tip;
	private boolean       tipVisible;

	public NewVideoStatusBarIndicator()
	{
		super();

        WorkbenchJob vJob = new WorkbenchJob("New Video Status") {
			{
				setSystem(true);
				setPriority(Job.DECORATE);
			}
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					// isNewWorkspace also sets the flag, so only the first run in a fresh
					// workspace hides the icon; later starts go on to check for videos.
					if (isNewWorkspace()) {
						setToolbarVisible(false);
					} else {
						Boolean newVideo = VideosMenuContribution.hasNewVideo();
						// A null answer means the check is still running, so the job polls again
						// one second later.
						if (newVideo == null) {
							// Still checking for new video
							schedule(1000);
						} else if (newVideo) {
							boolean showIcon = false;
							boolean showTooltip = false;
							String url = VideosMenuContribution.getNewVideoUrl();
							// Example: with "u1|true" stored, a new url "u2" counts as changed and
							// shows both icon and balloon. With url "u1" the viewed check reads
							// "true", so nothing is shown and the toolbar is hidden below.
							if (isNewVideoChanged(url)) {
								// The stored value is now the bare URL, so the video counts as
								// unviewed until the icon is clicked.
								setNewVideoUrl(url);
								showIcon = true;
								showTooltip = true;
							} else if (!isNewVideoViewed()) {
								showIcon = true;
							}
							if (showIcon) {
								setToolbarVisible(true);
							}
							if (showTooltip) {
								setTooltipVisible(true);
								WorkbenchJob vJob = new WorkbenchJob("Close Tooltip") {
									{
										setSystem(true);
										setPriority(Job.DECORATE);
									}
									public IStatus runInUIThread(IProgressMonitor monitor) {
										setTooltipVisible(false);
										return Status.OK_STATUS;
									}

								};
			
								// Closes the balloon 5 s after it was requested.
								vJob.schedule(5000);
							}
							if (!showIcon && !showTooltip) {
								setToolbarVisible(false);
							}
						} else {
							setToolbarVisible(false);
						}
					}
				} catch (Throwable t) {
				}
				return Status.OK_STATUS;
			}

		};
		
		vJob.schedule();
	}

	/**
	 * Unlike the no-argument constructor, this one starts no polling job.
	 */
	public NewVideoStatusBarIndicator(String id)
	{
		super(id);
	}

	@Override
    protected Control createControl(Composite parent)
    {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        Image image =
           BrandingPlugin.getImage("elcl16/video.png");
        // The balloon belongs to the shell and does not hide itself; it is shown and hidden only
        // through setTooltipVisible.
        tip = new ToolTip(parent.getShell(), SWT.BALLOON);
        tip.setMessage("New CCS Video is available. \nSelect 'Help|CCS Videos and Tutorials' for more videos.");
        tip.setAutoHide(false);
        label = new CLabel(parent, SWT.NONE);
        label.setImage(image);
        // The balloon belongs to the shell, so it is disposed with the label.
        label.addDisposeListener(e -> tip.dispose());
        label.addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseHover(MouseEvent e)
            {
            	setTooltipVisible(true);
            }

            @Override
            public void mouseExit(MouseEvent e)
            {
            	setTooltipVisible(false);
            }

         });
        label.addMouseListener(new MouseListener() {
            public void mouseUp(MouseEvent e)
            {
                // Only a release of the first mouse button opens the video.
                if (e.button == 1) {
                   // Switch to browser with new video
                	setTooltipVisible(false);
                	setToolbarVisible(false);
                    setNewVideoViewed(true);
                    VideosMenuContribution.showNewVideo();
                }
            }

            public void mouseDown(MouseEvent e)
            {
            }

            public void mouseDoubleClick(MouseEvent e)
            {
            }

         });
        // Starts hidden; the polling job reveals the icon when needed.
        setToolbarVisible(false);
        return label;
    }

	private boolean isNewVideoChanged(String url) {
		if (url != null) {
			IPreferenceStore store = BrandingPlugin.getDefault()
					.getPreferenceStore();
			String value = store.getString(PREF__LAST_NEW_VIDEO);
			// Only the part before the first bar is compared. A changed URL is stored at once as
			// the bare URL.
			String [] lastNewVideo = value.split("\\|");
			if (url.equals(lastNewVideo[0])) {
				return false;
			}
			store.putValue(PREF__LAST_NEW_VIDEO, url);
			return true;
		}
		// A null URL is never treated as changed.
		return false;
	}

	private void setNewVideoUrl(String url) {
		IPreferenceStore store = BrandingPlugin.getDefault()
				.getPreferenceStore();
		store.putValue(PREF__LAST_NEW_VIDEO, url);
	}

	private boolean isNewVideoViewed() {
		// Last New Video value contains URL|VIEWED
		try {
			IPreferenceStore store = BrandingPlugin.getDefault()
					.getPreferenceStore();
			String value = store.getString(PREF__LAST_NEW_VIDEO);
			String [] lastNewVideo = value.split("\\|");
			// Without a second field, for example a bare URL just stored, the video counts as not
			// viewed.
			if (lastNewVideo.length <= 1) {
				return false;
			}
			return Boolean.parseBoolean(lastNewVideo[1]);
		} catch (Throwable t) {
			BrandingPlugin.log(t);
			return false;
		}
	}

	private void setNewVideoViewed(Boolean viewed) {
		IPreferenceStore store = BrandingPlugin.getDefault()
				.getPreferenceStore();
		try {
			String value = store.getString(PREF__LAST_NEW_VIDEO);
			String [] lastNewVideo = value.split("\\|");
			// Keeps the URL and replaces any viewed part, so "u1" becomes "u1|true".
			store.putValue(PREF__LAST_NEW_VIDEO, lastNewVideo[0]+"|"+viewed);
		} catch (Throwable t) {
			BrandingPlugin.log(t);
		}
	}

	
	private void setTooltipVisible(boolean visible) {
		if (label != null && tip != null) {
			try {
				// Recorded before the delayed job runs, so a hide that comes within the 0.5 s
				// delay makes the pending job hide the tip as well.
				tipVisible = visible;
				// Anchors the balloon 8 pixels right of and below the label's origin, in display
				// coordinates.
				Point location = label.toDisplay(8,8);
				tip.setLocation(location);
				if (visible) {
					WorkbenchJob vJob = new WorkbenchJob("Tooltip Job") {
						{
							setSystem(true);
							setPriority(Job.DECORATE);
						}
						public IStatus runInUIThread(IProgressMonitor monitor) {
							tip.setVisible(tipVisible);
							return Status.OK_STATUS;
						}

					};
	
					// Showing waits 0.5 s and takes the latest request, while hiding happens at once.
					vJob.schedule(500);
				} else {
					tip.setVisible(visible);
				}
			} catch (Throwable t) {
			}
		}
	}

	private void setToolbarVisible(boolean visible) {
		try {
			if (label != null) {
				// The label sits in a composite inside the toolbar. A 0x0 toolbar frees its space
				// and 24x24 restores it. When the grandparent is not a ToolBar, nothing changes.
				Composite composite = label.getParent().getParent();
				if (composite instanceof ToolBar) {
					ToolBar tb = (ToolBar) composite;
					label.setVisible(visible);
					if (!visible) {
						tb.setSize(0, 0);
					} else {
						tb.setSize(24, 24);
					}
				}
			}
		} catch (Throwable t) {
		}
	}

	private boolean isNewWorkspace() {
		IPreferenceStore store = BrandingPlugin.getDefault()
				.getPreferenceStore();
		// getBoolean is false while the key is unset, so the first call in a workspace returns
		// true and every later call returns false.
		boolean initalized = store.getBoolean("initialized");
		store.putValue("initialized", "true");

		return !initalized;
	}

}
