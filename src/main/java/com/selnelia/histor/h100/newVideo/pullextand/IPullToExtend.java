package com.selnelia.histor.h100.newVideo.pullextand;

/**
 * A layout whose header (pulled down) and footer (pulled up) extend out of it.
 */
public interface IPullToExtend {
    void setPullRefreshEnabled(boolean pullRefreshEnabled);

    void setPullLoadEnabled(boolean pullLoadEnabled);

    boolean isPullRefreshEnabled();

    boolean isPullLoadEnabled();

    ExtendLayout getHeaderExtendLayout();

    ExtendLayout getFooterExtendLayout();
}
