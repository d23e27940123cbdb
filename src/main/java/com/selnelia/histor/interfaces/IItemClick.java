/*
 * Single no-argument click callback; no item or position is passed.
 */
package com.selnelia.histor.interfaces;

public interface IItemClick {
    void onItemClick();
}
