/*
 * Declares a single no-argument callback, noDisplayed, that passes no data.
 */
package com.selnelia.histor.interfaces;

public interface AllIView {
    void noDisplayed();
}
