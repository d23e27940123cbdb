/*
 * Integer priority hints: background values sit below zero, UI values above, zero is default.
 */
package com.selnelia.histor.filesmodel.task;

/**
 * @desc 优先级外给与的建议
 */
public interface Priority {

    int BG_TOP = -100;


    int BG_LOW = Integer.MIN_VALUE;


    int BG_NORMAL = -1000;


    int DEFAULT = 0;


    int UI_TOP = Integer.MAX_VALUE;


    int UI_LOW = 100;


    int UI_NORMAL = 1000;
}
