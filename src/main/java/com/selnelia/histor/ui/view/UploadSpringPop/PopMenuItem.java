/*
 * Declares PopMenuItem, a public class with no fields or methods.
 */
package com.selnelia.histor.ui.view.UploadSpringPop;

public class PopMenuItem {
}
