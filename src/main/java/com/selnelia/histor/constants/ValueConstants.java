/*
 * Holds seven public static final strings, including list_name, list_time and the all-digit text
 * 0000, which Java copies into every class reading them.
 */
package com.selnelia.histor.constants;

public class ValueConstants {
    public static final String FRAME_CHANGED = "frameChanged";
    public static final String ACCESS_TOKEN = "access_token";

    public static final String FRAME_NAME_TYPE = "list_name";
    public static final String FRAME_TIME_TYPE = "list_time";

    public static final String ACTION = "action";
    public static final String USERS = "Users";

    public static final String DEFAULT_ALBUM_ID = "0000";//默认相册的id

}
