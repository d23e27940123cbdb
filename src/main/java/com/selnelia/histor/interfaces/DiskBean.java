/*
 * Declares a disk record as paired getters and setters. The String fields are status, type,
 * format, name, uuid, path and nickname. external_disk and major_disk are int fields, and
 * total_space and used are long fields. toString is also listed.
 */
package com.selnelia.histor.interfaces;

/**
 * A disk of the device as the disk lists and browsers see it.
 */
public interface DiskBean {
    String getStatus();

    void setStatus(String status);

    int getExternal_disk();

    void setExternal_disk(int external_disk);

    int getMajor_disk();

    void setMajor_disk(int major_disk);

    String getDisk_type();

    void setDisk_type(String disk_type);

    String getDisk_format();

    void setDisk_format(String disk_format);

    String getDisk_name();

    void setDisk_name(String disk_name);

    String getDisk_uuid();

    void setDisk_uuid(String disk_uuid);

    String getDisk_path();

    void setDisk_path(String disk_path);

    long getTotal_space();

    void setTotal_space(long total_space);

    long getUsed();

    void setUsed(long used);

    String getDisk_nickname();

    void setDisk_nickname(String disk_nickname);

    String toString();
}
