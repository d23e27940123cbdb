/*
 * Gson-mapped reply made of a status code, a raw response string, and a data object whose all list
 * holds one entry per download task. Gson matches JSON keys to field names exactly unless
 * @SerializedName says otherwise, so field names such as Completed and DownloadStatus keep their
 * upper-case first letters. Nested TagsBean and UidsBean objects carry small integer groups.
 * isHeader and isExpanded sit beside the mapped fields as per-entry display flags, and isExpanded
 * starts true.
 */
package com.selnelia.histor.bean.h100;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IQiYiDownloadBean {

    /**
     * Stays 0 when the JSON has no code key, because Gson leaves missing primitive fields at their
     * defaults.
     */
    private int code;
    private DataBean data;
    private String response;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public static class DataBean {
        /**
         * Null, not an empty list, when the JSON has no all key.
         */
        private List<AllBean> all;

        public List<AllBean> getAll() {
            return all;
        }

        public void setAll(List<AllBean> all) {
            this.all = all;
        }

        public static class AllBean {

            private String Completed;
            private int DownloadStatus;
            /**
             * Percent, WholeFileSize and speed are held as strings, so they must be parsed before
             * any arithmetic.
             */
            private String Percent;
            private int SetID;
            private int VTime;
            private String WholeFileSize;
            private String aid;
            private int channelid;
            private String savepath;
            private String speed;
            private TagsBean tags;
            private String tvid;
            private UidsBean uids;
            private String vid;
            /**
             * Filled from JSON only if the reply has an isHeader key; otherwise it stays false
             * until setHeader is called.
             */
            private boolean isHeader;
            /**
             * AllBean has an implicit no-arg constructor, which Gson uses, so this initializer
             * runs and the flag stays true unless the JSON or setExpanded changes it.
             */
            private boolean isExpanded = true;

            public String getCompleted() {
                return Completed;
            }

            public void setCompleted(String Completed) {
                this.Completed = Completed;
            }

            public int getDownloadStatus() {
                return DownloadStatus;
            }

            public void setDownloadStatus(int DownloadStatus) {
                this.DownloadStatus = DownloadStatus;
            }

            public String getPercent() {
                return Percent;
            }

            public void setPercent(String Percent) {
                this.Percent = Percent;
            }

            public int getSetID() {
                return SetID;
            }

            public void setSetID(int SetID) {
                this.SetID = SetID;
            }

            public int getVTime() {
                return VTime;
            }

            public void setVTime(int VTime) {
                this.VTime = VTime;
            }

            public String getWholeFileSize() {
                return WholeFileSize;
            }

            public void setWholeFileSize(String WholeFileSize) {
                this.WholeFileSize = WholeFileSize;
            }

            public String getAid() {
                return aid;
            }

            public void setAid(String aid) {
                this.aid = aid;
            }

            public int getChannelid() {
                return channelid;
            }

            public void setChannelid(int channelid) {
                this.channelid = channelid;
            }

            public String getSavepath() {
                return savepath;
            }

            public void setSavepath(String savepath) {
                this.savepath = savepath;
            }

            public String getSpeed() {
                return speed;
            }

            public void setSpeed(String speed) {
                this.speed = speed;
            }

            public TagsBean getTags() {
                return tags;
            }

            public void setTags(TagsBean tags) {
                this.tags = tags;
            }

            public String getTvid() {
                return tvid;
            }

            public void setTvid(String tvid) {
                this.tvid = tvid;
            }

            public UidsBean getUids() {
                return uids;
            }

            public void setUids(UidsBean uids) {
                this.uids = uids;
            }

            public String getVid() {
                return vid;
            }

            public void setVid(String vid) {
                this.vid = vid;
            }


            public boolean isHeader() {
                return isHeader;
            }

            public void setHeader(boolean header) {
                isHeader = header;
            }

            public boolean isExpanded() {
                return isExpanded;
            }

            public void setExpanded(boolean expanded) {
                isExpanded = expanded;
            }

            /**
             * Holds the two integers of a tags object; a missing key leaves its field at 0.
             */
            public static class TagsBean {

                private int subscription;
                private int user;

                public int getSubscription() {
                    return subscription;
                }

                public void setSubscription(int subscription) {
                    this.subscription = subscription;
                }

                public int getUser() {
                    return user;
                }

                public void setUser(int user) {
                    this.user = user;
                }
            }

            public static class UidsBean {

                /**
                 * Only a uids object with exactly this numeric key fills uid. Any other key leaves
                 * uid at 0.
                 */
                @SerializedName("1431864296")
                private int uid;

                public int getUid() {
                    return uid;
                }

                public void setUid(int uid) {
                    this.uid = uid;
                }
            }
        }
    }
}
