/*
 * Builds the body of a speed-test upload: a head object plus a SpeedBody whose array holds one
 * SpeedRecords entry per timestamp taken. Every field is set and read directly with no checks.
 * records stays null until setRecords is called, so a body built without it has no records to
 * read.
 */
package com.selnelia.histor.bean;

/** Speed-test upload to the web server (API 114): the common head and the timing records. */
public class SpeedCollectionSpeed {

    private HSWebHeadBean head;
    private SpeedBody body;

    public HSWebHeadBean getHead() {
        return head;
    }

    public void setHead(HSWebHeadBean head) {
        this.head = head;
    }

    public SpeedBody getBody() {
        return body;
    }

    public void setBody(SpeedBody body) {
        this.body = body;
    }

    public static class SpeedBody {

        /**
         * setRecords stores the array reference itself, so later changes to that array show up in
         * the upload body.
         */
        private SpeedRecords[] records;

        public SpeedRecords[] getRecords() {
            return records;
        }

        public void setRecords(SpeedRecords[] records) {
            this.records = records;
        }

        /** One timestamp of a request's path (stage A: app sends, D/E: device receives/sends, H: app receives). */
        public static class SpeedRecords {
            private String deviceSn;
            private String deviceModel;
            /**
             * Records sharing a requestId can be lined up by stage. The gap between two of their
             * timestamps gives the time spent on that span, in whatever unit the timestamps use:
             * stage H at 1250 minus stage A at 1000 gives 250.
             */
            private String requestId;
            private String action;
            private String stage;
            private long timestamp;

            public String getDeviceSn() {
                return deviceSn;
            }

            public void setDeviceSn(String deviceSn) {
                this.deviceSn = deviceSn;
            }

            public String getDeviceModel() {
                return deviceModel;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }

            public String getRequestId() {
                return requestId;
            }

            public void setRequestId(String requestId) {
                this.requestId = requestId;
            }

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public String getStage() {
                return stage;
            }

            public void setStage(String stage) {
                this.stage = stage;
            }

            public long getTimestamp() {
                return timestamp;
            }

            public void setTimestamp(long timestamp) {
                this.timestamp = timestamp;
            }
        }
    }
}
