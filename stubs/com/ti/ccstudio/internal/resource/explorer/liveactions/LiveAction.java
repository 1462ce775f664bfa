/*
 * Stand-in for the IDE's live action: an action that a link of a page names and runs.
 */
package com.ti.ccstudio.internal.resource.explorer.liveactions;

public abstract class LiveAction {

    /** Called after the action ran, with the standby state that the action asked for. */
    public abstract static class Callback implements Runnable {
        protected boolean setStandby;
    }

    /** The arguments that the link gave. */
    protected String[] fData;

    protected abstract void doRun();

    protected abstract int getArgCount();

    protected boolean setStandby() {
        return false;
    }

    /** Runs the action only when it got as many arguments as it takes, then the callback. */
    public void run(String[] arguments, Callback callback) {
        fData = arguments;
        if (arguments.length == getArgCount()) {
            doRun();
            callback.setStandby = setStandby();
            callback.run();
        }
    }
}
