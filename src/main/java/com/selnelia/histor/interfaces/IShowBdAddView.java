/*
 * Declares showBdAddView, which takes one boolean argument and returns nothing.
 */
package com.selnelia.histor.interfaces;

public interface IShowBdAddView {
    void showBdAddView(boolean show);
}
