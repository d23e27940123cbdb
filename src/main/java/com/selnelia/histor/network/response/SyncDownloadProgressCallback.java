package com.selnelia.histor.network.response;

public interface SyncDownloadProgressCallback {
}
