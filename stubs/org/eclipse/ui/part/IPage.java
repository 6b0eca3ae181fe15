// Stand-in for the Eclipse workbench (host program): a page of a page book view.
package org.eclipse.ui.part;

/**
 * Declares nothing, unlike Eclipse's IPage, which requires createControl and getControl.
 */
public interface IPage {
}
