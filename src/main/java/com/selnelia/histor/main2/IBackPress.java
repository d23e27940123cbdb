/*
 * Declares a single back-press callback that returns a boolean result.
 */
package com.selnelia.histor.main2;

public interface IBackPress {
    boolean onBackPress();
}
