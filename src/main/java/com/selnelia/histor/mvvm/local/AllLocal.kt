/*
 * Declares an empty singleton object with no members.
 */
package com.selnelia.histor.mvvm.local

object AllLocal
