/*
 * Keeps up to ten spare PlayerEvent objects in one static deque that every caller shares, with all
 * access synchronized. getEvent hands back a pooled event or creates a new one. returnEvent clears
 * an event's type, what and extra before pooling it, so a caller must stop using an event once it
 * is returned. closeObjectPool drops every spare.
 */
package com.selnelia.histor.ui.audio;

import java.util.ArrayDeque;

/**
 * A small pool of the player's events, so that callbacks do not allocate one per event.
 */
class PlayerEventPoll {
    private static final int MAX_SIZE = 10;
    private static final ArrayDeque<HSAudioPlayerService.PlayerEvent> pool = new ArrayDeque<>();

    static synchronized HSAudioPlayerService.PlayerEvent getEvent() {
        HSAudioPlayerService.PlayerEvent event = pool.poll();
        return event != null ? event : new HSAudioPlayerService.PlayerEvent();
    }

    static synchronized void returnEvent(HSAudioPlayerService.PlayerEvent event) {
        // The contains check stops one object from being pooled twice, which would let two later
        // getEvent calls hand out the same event. Events past the tenth are left for garbage
        // collection.
        if (event == null || pool.size() >= MAX_SIZE || pool.contains(event)) {
            return;
        }
        event.setEventType(0);
        event.setWhat(0);
        event.setExtra(0);
        pool.push(event);
    }

    static synchronized void closeObjectPool() {
        pool.clear();
    }
}
