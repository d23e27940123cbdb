/*
 * Declares PopupMenuUtil, a public class with no members.
 */
package com.selnelia.histor.utils;

public class PopupMenuUtil {
}
