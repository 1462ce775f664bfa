/*
 * Hosts the workbench welcome page in an embedded browser and connects it to the workbench. The
 * constructor resolves the home URL from the plugin bundle. createPartControl builds the browser,
 * finds the intro view adapter, and starts a UI job that keeps the back/forward actions in step
 * with browser history. It also intercepts navigation so live-action links run instead of loading,
 * registers JavaScript functions for perspective mode and the external browser, and finally loads
 * the home page. standbyStateChanged maximizes the intro view when it leaves standby and reveals
 * its bars once. The browser field is shared by the actions, the job and dispose.
 */
package com.ti.ccstudio.branding.internal;

import com.ti.browser.ITIBrowser;
import com.ti.browser.ITIBrowserFunction;
import com.ti.browser.TIBrowserFactory;
import com.ti.ccstudio.internal.resource.explorer.ResourceExplorerUtils;
import com.ti.ccstudio.internal.resource.explorer.liveactions.LiveAction;

import java.lang.reflect.Method;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.ViewIntroAdapterPart;
import org.eclipse.ui.part.IntroPart;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;

public class CCSIntroPart
    extends IntroPart
{

    /**
     * Null when the intro view is not found or is not a ViewIntroAdapterPart; the standby, bar and
     * live-action code all check for that.
     */
    private ViewIntroAdapterPart     introPart;
    private IWorkbenchPartReference  partRef;
    private IEventBroker             eventBroker;
    /**
     * True until the part first leaves standby; guards the one-time bar reveal and relayout.
     */
    private boolean                  initialLayout = true;
    private ITIBrowser               browser;
    /**
     * Set once in the constructor; the home action and the initial load both navigate here.
     */
    private String                   homeUrl;

    public CCSIntroPart()
    {
        // Get the welcome page URL for navigating to/from
        try {
            Bundle bundle = BrandingPlugin.getDefault().getBundle();
            URL entry = bundle.getEntry("/webcontents/welcome.html");

            homeUrl = "file://" + FileLocator.toFileURL(entry)
                .getPath();
        } catch (Throwable t) {
            // Catching Throwable means any failure to resolve the page leaves the home URL empty
            // instead of failing construction.
            homeUrl = "";
        }
    }
    
    /**
     * The back, forward and home actions use the browser field directly, so they depend on
     * createPartControl having created it.
     */
    protected Action backAction = new Action() {
        {
            setToolTipText("Navigate to previous topic");
            setImageDescriptor(BrandingPlugin
                .createImageDescriptor("elcl16/backward_nav.gif"));
            setDisabledImageDescriptor(BrandingPlugin
                .createImageDescriptor("dlcl16/backward_nav.gif"));
        }

        @Override
        public void run()
        {
            browser.back();
        }
    };
    
    protected Action forwardAction = new Action() {
        {
            setToolTipText("Navigate to next topic");
            setImageDescriptor(BrandingPlugin
                .createImageDescriptor("elcl16/forward_nav.gif"));
            setDisabledImageDescriptor(BrandingPlugin
                .createImageDescriptor("dlcl16/forward_nav.gif"));
        }

        @Override
        public void run()
        {
            browser.forward();
        }
    };
    
    protected Action homeAction = new Action() {
        {
            setToolTipText("Home");
            setImageDescriptor(BrandingPlugin
                .createImageDescriptor("elcl16/home_nav.gif"));
            setDisabledImageDescriptor(BrandingPlugin
                .createImageDescriptor("dlcl16/home_nav.gif"));
        }

        @Override
        public void run()
        {
            browser.setUrl(homeUrl);
        }
    };
    
    @Override
    public void dispose()
    {
        // Clearing the field also stops the navigation update job from rescheduling and makes
        // setFocus do nothing.
        browser.dispose();
        browser = null;
    }
    
    
    // When leaving standby, maximize the intro view and, the first time, restore its bars.
    @Override
    public void standbyStateChanged(boolean standby) {
        // Only the move out of standby is handled, so the ternary below always picks
        // STATE_MAXIMIZED.
        if (!standby && this.introPart != null) {
            IWorkbenchPage page = this.introPart.getSite().getPage();
            IWorkbenchPartReference ref = page.getReference(this.introPart);
            page.setPartState(ref, standby ? IWorkbenchPage.STATE_RESTORED : IWorkbenchPage.STATE_MAXIMIZED);

            // Force a relayout of the view components
            if (initialLayout) {
                // Reaches the view's underlying widget through the internal PartSite model so
                // redraw can be suspended for the whole view while the bars change.
                final Control control = (Control) ((PartSite) this.introPart.getSite()).getModel().getWidget();
               
                // Disable redraw until all events are processed
                control.setRedraw(false);
                introPart.setHandleZoomEvents(false);

                // Execute the actual work in an async exec
                this.introPart.getSite().getShell().getDisplay().asyncExec(new Runnable()
                {
                    public void run() {
                        // Show the bars of the intro view, only the first time we set the standby state.
                        setBarVisibility(true);

                        // Enable redraw again
                        control.setRedraw(true);
                    }
                });
                // Only do the initial layout once
                initialLayout = false;
            }
        }
    }
    
    @Override
    public Image getTitleImage()
    {
        return BrandingPlugin.getImage("obj/welcome16.gif");
    }
    
    /**
     * Calls ViewIntroAdapterPart's non-public setBarVisibility by reflection, then relayouts the
     * shell with redraw suspended. Any failure, such as the method being absent, is logged and the
     * view is left as it was.
     */
    private void setBarVisibility(boolean visible)
    {
        if (introPart != null) {
            try {
                // The method is not public, so it is invoked through reflection
                Method    method    = ViewIntroAdapterPart.class.getDeclaredMethod("setBarVisibility", boolean.class);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(introPart, visible);
                    
                    // Force a relayout
                    Shell shell = introPart.getSite().getShell();
                    try {
                        shell.setRedraw(false);
                        // Reset the size to force the relayout
                        Point size = shell.getSize();
                        // Setting the shell to its current size triggers a layout pass; the
                        // finally re-enables redraw even if this throws.
                        shell.setSize(size);
                    } finally {
                        shell.setRedraw(true);
                    }
                    
                }
            } catch (Throwable t) {
                BrandingPlugin.log("No setBarVisibilty method for ViewIntroAdapterPart", t);
            }
        }
    }
    
    @Override
    public void createPartControl(Composite parent)
    {
    	// Create the browser component
        browser = TIBrowserFactory.createBrowser(parent);
        
        // Get the intro part
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // The intro is shown in the view with this id; a part of any other type leaves introPart
        // null.
        IViewPart part = page.findView("org.eclipse.ui.internal.introview");
        if (part instanceof ViewIntroAdapterPart)
        {
            introPart = (ViewIntroAdapterPart) part;
            partRef = page.getReference(introPart);
        }

        // Periodically update the back/forward button status
        UIJob updateJob = new UIJob("CCS Intro - Navigation Update Job") {
            {
                setSystem(true);
                setPriority(UIJob.DECORATE);
            }

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
            	try {
                	if (browser != null && !browser.getControl().isDisposed()) {
                        backAction.setEnabled(browser.isBackEnabled());
                        forwardAction.setEnabled(browser.isForwardEnabled());

                        schedule(1000);
                	}
            	} catch (Throwable t) {
            		// schedule(1000) is inside the try, so an exception here ends the periodic
            		// updates.
            		t.printStackTrace();
            	}
                
                return Status.OK_STATUS;
            }

        };
        
        updateJob.schedule(3000);

        // Add the location listener
        browser.addLocationListener(new LocationListener() {

            @Override
            public void changing(LocationEvent event)
            {
                // Each navigation is first offered to executeLiveAction together with the current
                // page URL; when it reports that a live action ran, loading is cancelled. The
                // callback puts the intro view back to restored when its setStandby flag is true.
                String location = event.location;
                /* Execute any live action */
                if (ResourceExplorerUtils.executeLiveAction(location, browser.getUrl(), new LiveAction.Callback() {
                    @Override
                    public void run()
                    {
                        // Set the standby state back to restored
                        if (setStandby && introPart != null) {
                           IWorkbenchPage  page = introPart.getSite().getPage();
                           IWorkbenchPartReference ref = page.getReference(introPart);
                           page.setPartState(ref, IWorkbenchPage.STATE_RESTORED);
                        }
                    }}))
                {
                    event.doit = false;
                } else
                /* Disable close */
                if (location.equalsIgnoreCase("javascript:window.close()")) {
                    event.doit = false;
                } else {
                    event.doit = true;
                }
            }

            @Override
            public void changed(LocationEvent event)
            {
            }

        });

        // Set-up the toolbar
        IActionBars actionBars    = this.getIntroSite().getActionBars();
        IToolBarManager toolBarManager = actionBars.getToolBarManager();
        actionBars.setGlobalActionHandler(
            ActionFactory.FORWARD.getId(), forwardAction);
        actionBars.setGlobalActionHandler(
            ActionFactory.BACK.getId(), backAction);
        toolBarManager.add(homeAction);
        toolBarManager.add(backAction);
        toolBarManager.add(forwardAction);
        
        // Set up a JavaScript function that will allow the welcome JS to query CCS mode
        browser.addFunction("isSimpleMode",
			new ITIBrowserFunction() {
				@Override
				public Object execute(Object[] arguments) {
					// Returns whether the simple perspective is active
					try {
						String id = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().getPerspective().getId();
						return "com.ti.ccstudio.TISimplePerspective".equals(id);
					} catch (Throwable t) {
						BrandingPlugin.log(t);
						// In case of error, assume advanced mode is active
						return false;
					}
				}
			});

        // Set up a JavaScript function that will let the welcome JS set CCS mode
        browser.addFunction("setSimpleMode",
			new ITIBrowserFunction() {
				@Override
				public Object execute(Object[] arguments) {
					// Switch to the simple or advanced perspective based upon the
					// value of the boolean argument (true for simple)
					try {
						// Calls with anything other than exactly one Boolean are ignored; true
						// shows the simple perspective and false the advanced one in the active
						// window. The script always gets null back.
						if (arguments.length == 1 && arguments[0] instanceof Boolean) {
							boolean simpleMode = (Boolean) arguments[0];
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (simpleMode) {
								PlatformUI.getWorkbench().showPerspective("com.ti.ccstudio.TISimplePerspective", window);
							} else {
								PlatformUI.getWorkbench().showPerspective("com.ti.ccstudio.TICPerspective", window);
							}
						}
					} catch (Throwable t) {
						BrandingPlugin.log(t);
					}
					return null;
				}
			});

        // Set up a JavaScript function that will open a URL in the system browser
        browser.addFunction("openSystemBrowser",
    			new ITIBrowserFunction() {
    				@Override
    				public Object execute(Object[] arguments) {
    					try {
    						// Only a single String argument is opened, in the external browser. A
    						// malformed URL or any other failure is only logged. The local
    						// variable shadows the browser field.
    						if (arguments.length == 1 && arguments[0] instanceof String) {
    							IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
    							IWebBrowser browser = browserSupport.getExternalBrowser();
    							if (browser != null) {
    								browser
    									.openURL(new URL((String) arguments[0]));
    							}
    						}
    					} catch (Throwable t) {
    						BrandingPlugin.log(t);
    					}
    					return null;
    				}
    			});
        
        // Now set the homepage
        browser.setUrl(homeUrl);

    }

    @Override
    public void setFocus()
    {
        // The browser is null before createPartControl and after dispose.
        if (browser != null) {
            browser.setFocus();
        }
    }

}
