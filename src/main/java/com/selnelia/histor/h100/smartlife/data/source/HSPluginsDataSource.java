package com.selnelia.histor.h100.smartlife.data.source;

public interface HSPluginsDataSource {
}
