/*
 * Stand-in for the IDE's project import wizard: Eclipse's own import of existing projects.
 */
package com.ti.ccstudio.project.ui.internal.wizards.importexport.temp;

public class ExternalProjectImportWizard extends org.eclipse.ui.wizards.datatransfer.ExternalProjectImportWizard {
}
