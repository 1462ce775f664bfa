/*
 * Stand-in for the IDE's embedded browser type; TIBrowserFactory makes it on SWT's Browser.
 */
package com.ti.browser;

import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Control;

public interface ITIBrowser {

    Control getControl();

    String getUrl();

    boolean setUrl(String url);

    boolean back();

    boolean forward();

    boolean isBackEnabled();

    boolean isForwardEnabled();

    void addLocationListener(LocationListener listener);

    void addFunction(String name, ITIBrowserFunction function);

    boolean setFocus();

    void dispose();
}
