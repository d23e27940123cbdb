package com.selnelia.histor.filesmodel.h100i.remote;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote category loads of the file screen: each HSCategoryData still waiting is registered
 * here, and removeTask drops them when the screen goes, so no late reply fills a closed list.
 */
public class HSCategory {
    private static HSCategory instance;
    private final List<HSCategoryDataListener> tasks = new ArrayList<>();

    public static synchronized HSCategory getInstance() {
        if (instance == null) {
            instance = new HSCategory();
        }
        return instance;
    }

    public synchronized void removeTask() {
        tasks.clear();
    }
}
