package com.priralio.tanshu.bean.response;

import java.util.List;

/**
 * Track positions of one query, in the order the server sends them.
 */
public class LocationInfoRes {

    private List<PositionsBean> positions;

    public List<PositionsBean> getPositions() {
        return positions;
    }

    /**
     * One recorded position. The time is in milliseconds.
     */
    public static class PositionsBean {

        private double latitude;
        private double longitude;
        private long time;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public long getTime() {
            return time;
        }
    }
}
