/*
 * Stand-in for the IDE's highlights provider type, which this bundle's IHighlightsProvider extends.
 */
package com.ti.common.core.resource.explorer;

public interface CTIHighlightsProvider {
}
