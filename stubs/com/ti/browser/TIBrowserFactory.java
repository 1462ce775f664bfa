/*
 * Stand-in for the IDE's browser factory: it makes an ITIBrowser on SWT's Browser.
 */
package com.ti.browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class TIBrowserFactory {

    public static ITIBrowser createBrowser(Composite parent) {
        Browser browser = new Browser(parent, SWT.NONE);
        return new ITIBrowser() {

            public Control getControl() {
                return browser;
            }

            public String getUrl() {
                return browser.getUrl();
            }

            public boolean setUrl(String url) {
                return browser.setUrl(url);
            }

            public boolean back() {
                return browser.back();
            }

            public boolean forward() {
                return browser.forward();
            }

            public boolean isBackEnabled() {
                return browser.isBackEnabled();
            }

            public boolean isForwardEnabled() {
                return browser.isForwardEnabled();
            }

            public void addLocationListener(LocationListener listener) {
                browser.addLocationListener(listener);
            }

            public void addFunction(String name, ITIBrowserFunction function) {
                new BrowserFunction(browser, name) {
                    @Override
                    public Object function(Object[] arguments) {
                        return function.execute(arguments);
                    }
                };
            }

            public boolean setFocus() {
                return browser.setFocus();
            }

            public void dispose() {
                browser.dispose();
            }
        };
    }
}
