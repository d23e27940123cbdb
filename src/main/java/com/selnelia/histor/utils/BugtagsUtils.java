/*
 * Declares an empty utility class with no fields or methods.
 */
package com.selnelia.histor.utils;

public class BugtagsUtils {
}
