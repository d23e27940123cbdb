/*
 * A serializable pair of a path and a class name, set through the constructor or the public
 * fields.
 */
package com.selnelia.histor.backup.bean;

import java.io.Serializable;

public class PathData implements Serializable {
    public String path;
    public String className;

    public PathData(String path, String className) {
        this.path = path;
        this.className = className;
    }

    public PathData() {
    }
}
