package com.selnelia.histor.h100.newVideo.pullextand;

/** A header (or footer) that a pull layout opens by pulling. */
public interface IExtendLayout {

    enum State {
        /** Not set yet. */
        NONE,
        /** Closed. */
        RESET,
        /** Pulled, but not yet as far as its list. */
        startShowList,
        /** Pulled open as far as its list. */
        arrivedListHeight,
        /** Pulled beyond its list. */
        beyondListHeight
    }

    /** Full height of the header's content. */
    int getContentSize();

    /** Height at which the header's list is fully shown. */
    int getListSize();

    /** Called while pulling, with the pulled distance. */
    void onPull(int offset);

    void setState(State state);

    State getState();
}
