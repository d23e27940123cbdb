package com.selnelia.histor.filesmodel.h100i.remote;

public abstract class HSCategoryDataListener {
}
