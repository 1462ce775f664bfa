/*
 * Runs the new CCS project wizard from a live action and reports success as a request for standby.
 * doRun opens the wizard modally in the active workbench window's shell. When the dialog closes
 * with OK, doRun sets the flag that setStandby() later returns, so setStandby() only gives a
 * meaningful answer after doRun has run.
 */
package com.ti.ccstudio.branding.actions;

import com.ti.ccstudio.internal.resource.explorer.liveactions.LiveAction;
import com.ti.ccstudio.project.ui.internal.wizards.project.NewCCSProjectWizard;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class CreateProjectLiveAction extends LiveAction {

    /**
     * Stays false when there is no active window or the wizard is cancelled; once true, this class
     * never clears it.
     */
    boolean setStandby = false;

    @Override
    protected void doRun() {

        // Nothing to do without an active workbench window
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }

        // Now create the project from the wizard
        NewCCSProjectWizard wizard = new NewCCSProjectWizard();
        wizard.init(window.getWorkbench(), StructuredSelection.EMPTY);
               
        // Open in wizard dialog
        Shell parent = window.getShell();
        WizardDialog dialog = new WizardDialog(parent, wizard);
        dialog.create();
        // open() blocks until the dialog closes and returns Window.OK when the wizard finished.
        int rc = dialog.open();
        
        // If successful, request the standby state
        if (rc == Window.OK) {
            setStandby = true;
        }
    }

    @Override
    protected int getArgCount() {
        // The live-action request passes no arguments to this action.
        return 0;
    }

    @Override
    protected boolean setStandby() {
        return setStandby;
    }

}
