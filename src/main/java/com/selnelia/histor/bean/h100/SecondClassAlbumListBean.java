/*
 * Models a response that wraps a status code, a message and a list of second-level albums. Each
 * album carries an id, a name, a type, a count and a list of picture URLs. Field names are written
 * in the response's snake_case so that a JSON mapper matching on field names can fill them without
 * annotations. Data is reached through nested getters: the album list, then each
 * SecondStageAlbumList, then its PicUrlListBean entries. Every field is null or 0 until set, so
 * callers should check each list for null before walking it.
 */
package com.selnelia.histor.bean.h100;

import java.util.List;

public class SecondClassAlbumListBean {

    /**
     * {
     * "second_stage_album_list":[
     * {
     * "album_id":"xxxx",
     * "name":"iphone6",
     * "type":"dev",
     * "pic_url_list":[
     * {
     * "pic_url":"xxxx"
     * }
     * ],
     * "count":xxxx
     * },
     * ...
     * ],
     * "code":0,
     * "msg":"Operation successful!"
     * }
     */

    private int code;
    /**
     * Paired with code, and the sample pairs code 0 with a success message.
     */
    private String msg;
    /**
     * Backing field for getSecond_stage_album_list and setSecond_stage_album_list. The field name
     * matches the accessor names and the response key second_stage_album_list.
     */
    private List<SecondStageAlbumList> second_stage_album_list;

    /**
     * An instance field, not static, so it is part of each object's state and is set by the field
     * initializer when an instance is constructed. Its six album entries follow the shape shown in
     * the comment above, differing only in name.
     */
    String sampleJson = "{\n" +
            "    \" second_stage_album_list \": [\n" +
            "        {\n" +
            "            \"album_id\": \"xxxx\",\n" +
            "            \"name\": \"iphone6\",\n" +
            "            \"type\": \"dev\",\n" +
            "            \"pic_url_list\": [\n" +
            "                {\n" +
            "                    \"pic_url\": \"xxxx\"\n" +
            "                }\n" +
            "            ],\n" +
            "            \"count\": xxxx\n" +
            "        },\n" +
            "        {\n" +
            "            \"album_id\": \"xxxx\",\n" +
            "            \"name\": \"MI 6\",\n" +
            "            \"type\": \"dev\",\n" +
            "            \"pic_url_list\": [\n" +
            "                {\n" +
            "                    \"pic_url\": \"xxxx\"\n" +
            "                }\n" +
            "            ],\n" +
            "            \"count\": xxxx\n" +
            "        },\n" +
            "        {\n" +
            "            \"album_id\": \"xxxx\",\n" +
            "            \"name\": \"iphone8\",\n" +
            "            \"type\": \"dev\",\n" +
            "            \"pic_url_list\": [\n" +
            "                {\n" +
            "                    \"pic_url\": \"xxxx\"\n" +
            "                }\n" +
            "            ],\n" +
            "            \"count\": xxxx\n" +
            "        },\n" +
            "        {\n" +
            "            \"album_id\": \"xxxx\",\n" +
            "            \"name\": \"MIX\",\n" +
            "            \"type\": \"dev\",\n" +
            "            \"pic_url_list\": [\n" +
            "                {\n" +
            "                    \"pic_url\": \"xxxx\"\n" +
            "                }\n" +
            "            ],\n" +
            "            \"count\": xxxx\n" +
            "        },\n" +
            "        {\n" +
            "            \"album_id\": \"xxxx\",\n" +
            "            \"name\": \"iphone7\",\n" +
            "            \"type\": \"dev\",\n" +
            "            \"pic_url_list\": [\n" +
            "                {\n" +
            "                    \"pic_url\": \"xxxx\"\n" +
            "                }\n" +
            "            ],\n" +
            "            \"count\": \"xxxx\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"album_id\": \"xxxx\",\n" +
            "            \"name\": \"vivo X20\",\n" +
            "            \"type\": \"dev\",\n" +
            "            \"pic_url_list\": [\n" +
            "                {\n" +
            "                    \"pic_url\": \"xxxx\"\n" +
            "                }\n" +
            "            ],\n" +
            "            \"count\": xxxx\n" +
            "        }\n" +
            "],\n" +
            "    \"code\": 0,\n" +
            "    \"msg\": \"Operation successful!\"\n" +
            "}\n";

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this bean.
     */
    public List<SecondStageAlbumList> getSecond_stage_album_list() {
        return second_stage_album_list;
    }

    public void setSecond_stage_album_list(List<SecondStageAlbumList> second_stage_album_list) {
        this.second_stage_album_list = second_stage_album_list;
    }

    /**
     * One album entry, and the keys in the sample below map one to one onto its fields.
     */
    public static class SecondStageAlbumList {
        /**
         * album_id : xxxx
         * name : iphone6
         * type : dev
         * pic_url_list : [{"pic_url":"xxxx"}]
         * count : xxxx
         */

        private String album_id;
        private String name;
        private String type;
        /**
         * Held as a String, so callers must parse it before doing any arithmetic. The sample JSON
         * shows count both unquoted and quoted, as in the iphone7 entry.
         */
        private String count;
        /**
         * Each element wraps one URL, and the list may hold more than one picture per album.
         */
        private List<PicUrlListBean> pic_url_list;

        public String getAlbum_id() {
            return album_id;
        }

        public void setAlbum_id(String album_id) {
            this.album_id = album_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public List<PicUrlListBean> getPic_url_list() {
            return pic_url_list;
        }

        public void setPic_url_list(List<PicUrlListBean> pic_url_list) {
            this.pic_url_list = pic_url_list;
        }

        /**
         * Wraps a single URL string because each picture arrives as an object with one pic_url key
         * rather than as a bare string.
         */
        public static class PicUrlListBean {
            /**
             * pic_url : xxxx
             */

            private String pic_url;

            public String getPic_url() {
                return pic_url;
            }

            public void setPic_url(String pic_url) {
                this.pic_url = pic_url;
            }
        }
    }
}
