/*
 * Stand-in for the IDE's browser function type: a Java function that a page's script can call.
 */
package com.ti.browser;

public interface ITIBrowserFunction {

    Object execute(Object[] arguments);
}
