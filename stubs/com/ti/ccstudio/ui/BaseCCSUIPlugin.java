/*
 * Stand-in for the IDE's base UI plug-in class, which is not available here: it starts and stops
 * the singleton and writes to the bundle's log.
 */
package com.ti.ccstudio.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public abstract class BaseCCSUIPlugin extends AbstractUIPlugin {

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        singletonInit();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        singletonDispose();
        super.stop(context);
    }

    protected abstract void singletonInit();

    protected abstract void singletonDispose();

    public IStatus doCreateStatus(int severity, int code, String message, Throwable t) {
        return new Status(severity, getBundle().getSymbolicName(), code, message, t);
    }

    public void doLog(IStatus status) {
        getLog().log(status);
    }

    public void doLog(String message, Throwable t) {
        doLog(doCreateStatus(IStatus.ERROR, IStatus.OK, message, t));
    }

    public void doLog(Throwable t) {
        doLog(t.getMessage(), t);
    }
}
