package com.ti.ccstudio.branding;

import com.ti.common.core.resource.explorer.CTIHighlightsProvider;

/**
 * A highlights provider for CCS.
 */
public interface IHighlightsProvider extends CTIHighlightsProvider {

    
}
