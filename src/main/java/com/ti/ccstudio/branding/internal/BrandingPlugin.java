package com.ti.ccstudio.branding.internal;

import com.ti.ccstudio.ui.BaseCCSUIPlugin;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * Plugin singleton with static helpers for logging and for loading icons from this bundle.
 */
public class BrandingPlugin
    extends BaseCCSUIPlugin
{

    public static final String PLUGIN_ID  = "com.ti.ccstudio.branding";
    /**
     * FileLocator substitutes $nl$, so a locale-specific icon folder is tried before the default
     * one.
     */
    public static final String ICONS_PATH = "$nl$/icons/";

    /**
     * Set by singletonInit and cleared by singletonDispose. The static helpers dereference it, so
     * they work only while the plugin is active.
     */
    private static BrandingPlugin plugin;

    @Override
    protected void singletonInit()
    {
        plugin = this;
        VideosMenuContribution.readVideos();
    }

    @Override
    protected void singletonDispose()
    {
        plugin = null;
    }

    public static BrandingPlugin getDefault()
    {
        return plugin;
    }
    
    /**
     * Log a set of warning messages.
     * 
     * @param parentMessage the parent message
     * @param childMessages the child messages
     */
    public static void logWarnings(String parentMessage, String[] childMessages)
    {
        // Each child is logged as a WARNING. MultiStatus raises the parent's OK severity to the
        // worst child. A null array logs the parent alone.
        BrandingPlugin plugin = BrandingPlugin.getDefault();
        MultiStatus multiStatus = new MultiStatus(plugin.getBundle()
                .getSymbolicName(), IStatus.OK, parentMessage, null);

        if (childMessages != null) {
            for (String message : childMessages) {
                IStatus status = plugin.doCreateStatus(IStatus.WARNING,
                        IStatus.OK, message, null);
                multiStatus.add(status);
            }
        }

        plugin.doLog(multiStatus);
    }
    
    /**
     * Log the specified error message and optional exception
     * 
     * @param message error message associated with the exception
     * @param t the exception being logged (may be null)
     */
    public static void log(String message, Throwable t)
    {
        getDefault().doLog(message, t);
    }

    /**
     * Log the specified exception using its detail message.
     * 
     * @param t the exception being logged
     */
    public static void log(Throwable t)
    {
        getDefault().doLog(t);
    }

    
    /**
     * Returns the image specified by the supplied path.<br>
     * <b>NOTE:</b> The ICONS_PATH is prepended to the supplied string.
     */
    public static Image getImage(String imageName) {
        ImageRegistry registry = getDefault().getImageRegistry();
        // Images are cached under the name without the prefix, so each icon is created once and
        // disposed with the registry.
        Image image = registry.get(imageName);

        if (image == null) {
            // Never null: a missing icon yields the missing-image descriptor, and that image is
            // cached as well.
            ImageDescriptor desc = createImageDescriptor(imageName);
            image = desc.createImage();
            registry.put(imageName, image);
        }

        return image;
    }
    
    /**
     * Returns the image descriptor of the image specified by the supplied path.<br>
     * <b>NOTE:</b> The ICONS_PATH is prepended to the supplied string.
     */
    public static ImageDescriptor createImageDescriptor(String imageName) {
        return createImageDescriptor(Platform.getBundle(PLUGIN_ID), ICONS_PATH
                + imageName);
    }

    public static ImageDescriptor createImageDescriptor(Bundle bundle,
            String imageName) {
        try {
            URL imageUrl = FileLocator.find(bundle, new Path(imageName), null);
            if (imageUrl != null) {
                return ImageDescriptor.createFromURL(imageUrl);
            }
        } catch (Exception e) {
            // Log and fall through to the missing image descriptor below
            log("could not create Image Descriptor", e);
        }
        // Reached both when the icon is not found and after an exception, so callers always
        // receive a non-null descriptor.
        log("could not create Image Descriptor for: " + imageName
                + " in bundle: " + bundle.getSymbolicName(), null);
        return ImageDescriptor.getMissingImageDescriptor();
    }
}
