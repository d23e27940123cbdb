package com.selnelia.histor.h100.Cache;

import java.util.Stack;

/**
 * Remembers the listings of the folders a browser went through (path, items, scroll position),
 * so going back restores them without asking the device again. One stack per browser kind.
 */
public class CacheDataManager {
    private static final CacheDataManager ALL = new CacheDataManager();
    private static final CacheDataManager LOCAL = new CacheDataManager();
    private static final CacheDataManager COPY_AND_MOVE = new CacheDataManager();

    private final Stack<CacheData> dataStack = new Stack<>();

    public static CacheDataManager getAllIns() {
        return ALL;
    }

    public static CacheDataManager getLocalIns() {
        return LOCAL;
    }

    public static CacheDataManager getCopyAndMoveIns() {
        return COPY_AND_MOVE;
    }

    public Stack<CacheData> getDataStack() {
        return dataStack;
    }

    public synchronized void pushData(CacheData data) {
        dataStack.push(data);
    }

    /** Takes the newest entry off the stack; null when empty. */
    public synchronized CacheData popData() {
        return dataStack.isEmpty() ? null : dataStack.pop();
    }

    /** The newest entry, left on the stack; null when empty. */
    public synchronized CacheData topData() {
        return dataStack.isEmpty() ? null : dataStack.peek();
    }

    public synchronized void clearData() {
        dataStack.clear();
    }

    public int getCacheCount() {
        return dataStack.size();
    }
}
