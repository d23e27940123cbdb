/*
 * States a file screen can show, from loading to disk, auth and login errors.
 */
package com.selnelia.histor.mvvm.base

enum class FileUIState {
    LOADING,
    FINISH,
    FAIL,
    EMPTY,
    NO_AUTH,
    NONE,
    NO_DISK_LIST_FAIL,
    FILE_NOT_EXIST,
    DISK_NOT_EXIST,
    DISK_FORMATTING,
    DISK_NOT_RECOGNIZE,
    ALL_DISK_NOT_RECOGNIZE,
    NOT_LOGIN
}
