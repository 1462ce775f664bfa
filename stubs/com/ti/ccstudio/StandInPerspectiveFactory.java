/*
 * Stand-in for the IDE's simple and advanced perspectives, which belong to other plug-ins of the
 * IDE: an empty layout with the editor area. plugin.xml registers it under both ids.
 */
package com.ti.ccstudio;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class StandInPerspectiveFactory implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
    }
}
