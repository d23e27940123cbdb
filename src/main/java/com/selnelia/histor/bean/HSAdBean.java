/*
 * Models an advert reply in which an int code and a message wrap a DataBean, whose advertList
 * holds AdvertListBean entries. Each entry keeps a picture URL and its MD5, target web and app
 * URLs, a local path and an update time. An entry can also turn itself into a JSON string. Apart
 * from that conversion, every class here only stores values through getters and setters.
 */
package com.selnelia.histor.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HSAdBean {

    private int code;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Wrapper whose only content is the advert list; getAdvertList returns null until a list is
     * set.
     */
    public static class DataBean {
        private List<AdvertListBean> advertList;

        public List<AdvertListBean> getAdvertList() {
            return advertList;
        }

        public void setAdvertList(List<AdvertListBean> advertList) {
            this.advertList = advertList;
        }

        /**
         * One advert entry; its String fields are null and updateTime is 0 until set.
         */
        public static class AdvertListBean {

            private String pictureUrl;
            private String pictureMd5;
            private String targetUrl;
            private String targetAppUrl;
            private String localPath;
            /**
             * This is the only field of the entry that toJsonString leaves out of its output.
             */
            private long updateTime;

            public String getPictureUrl() {
                return pictureUrl;
            }

            public void setPictureUrl(String pictureUrl) {
                this.pictureUrl = pictureUrl;
            }

            public String getPictureMd5() {
                return pictureMd5;
            }

            public void setPictureMd5(String pictureMd5) {
                this.pictureMd5 = pictureMd5;
            }

            public String getTargetUrl() {
                return targetUrl;
            }

            public void setTargetUrl(String targetUrl) {
                this.targetUrl = targetUrl;
            }

            public String getTargetAppUrl() {
                return targetAppUrl;
            }

            public void setTargetAppUrl(String targetAppUrl) {
                this.targetAppUrl = targetAppUrl;
            }

            public String getLocalPath() {
                return localPath;
            }

            public void setLocalPath(String localPath) {
                this.localPath = localPath;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            /**
             * Puts five String fields into a new JSONObject under keys that match the field names
             * and returns its text; a null field is dropped by JSONObject.put, so that key is
             * absent, e.g. a null localPath yields four keys.
             */
            public String toJsonString(){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pictureUrl",pictureUrl);
                    jsonObject.put("pictureMd5",pictureMd5);
                    jsonObject.put("targetUrl",targetUrl);
                    jsonObject.put("targetAppUrl",targetAppUrl);
                    jsonObject.put("localPath",localPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                return jsonObject.toString();
            }
        }
    }
}
