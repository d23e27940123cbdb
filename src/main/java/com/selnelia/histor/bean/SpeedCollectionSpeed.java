package com.selnelia.histor.bean;

public class SpeedCollectionSpeed {

    public static class SpeedBody {

        public static class SpeedRecords {
        }
    }
}
