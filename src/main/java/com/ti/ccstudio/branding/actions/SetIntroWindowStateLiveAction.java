package com.ti.ccstudio.branding.actions;

import com.ti.ccstudio.internal.resource.explorer.liveactions.LiveAction;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;

/**
 * A live action that sets the state (restored or maximized) of the CCS Intro page view
 */
public class SetIntroWindowStateLiveAction extends LiveAction
{
    /**
     * Expects one argument. A value other than "restored" or "maximized" (case ignored) leaves the
     * view unchanged.
     */
    @Override
    protected void doRun()
    {
        // Get the requested state (restored or maximized)
        String state = fData[0];
        
        // Get the intro view part
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // If the intro view is not open in the active page, nothing changes.
        IViewPart part = page.findView("org.eclipse.ui.internal.introview");
        if (part == null) {
            return;
        }
        IWorkbenchPartReference ref = page.getReference(part);
        
        // Set the new state
        if ("restored".equalsIgnoreCase(state)) {
            page.setPartState(ref, IWorkbenchPage.STATE_RESTORED);
        } else if ("maximized".equalsIgnoreCase(state)) {
            page.setPartState(ref, IWorkbenchPage.STATE_MAXIMIZED);
        }
    }

    @Override
    protected int getArgCount() {
        // The single argument is the requested state.
        return 1;
    }

}
