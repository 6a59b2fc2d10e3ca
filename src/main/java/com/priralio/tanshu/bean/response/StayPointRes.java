/*
 * Holds the reply of getStayPoints, filled by Gson from the server JSON. Each PositionsBean can
 * also be written to a Parcel and read back. The parcel constructor and writeToParcel must use the
 * same field order, and selected is written too, so a list's highlight comes back with the bean.
 */
package com.priralio.tanshu.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Stay points and movements of one query.
 */
public class StayPointRes {

    /**
     * Null when the reply has no positions field, because Gson leaves a missing field unset, so
     * callers check for null before iterating.
     */
    private ArrayList<PositionsBean> positions;

    public ArrayList<PositionsBean> getPositions() {
        return positions;
    }

    /**
     * One stay or movement. Times and durations are in milliseconds, distances in metres. The
     * selected flag is set by the list only and is not part of the server reply.
     */
    public static class PositionsBean implements Parcelable {

        private int type;
        private String typeText;
        private String position;
        private long arrivTime;
        private long leaveTime;
        private long duration;
        private double speed;
        private long moveTime;
        private long moveDistance;
        private boolean selected;

        /**
         * Parcel readers look up this CREATOR to rebuild beans: createFromParcel goes to the
         * parcel constructor, and newArray makes typed arrays of the requested size.
         */
        public static final Creator<PositionsBean> CREATOR = new Creator<PositionsBean>() {
            @Override
            public PositionsBean createFromParcel(Parcel in) {
                return new PositionsBean(in);
            }

            @Override
            public PositionsBean[] newArray(int size) {
                return new PositionsBean[size];
            }
        };

        /**
         * An empty constructor kept beside the parcel one, so a bean can still be made without a
         * Parcel.
         */
        public PositionsBean() {
        }

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        protected PositionsBean(Parcel in) {
            // Each read must match the type and position of its write in writeToParcel. Swapping
            // two longs, for example arrivTime and leaveTime, would silently exchange the values
            // rather than fail.
            type = in.readInt();
            typeText = in.readString();
            position = in.readString();
            arrivTime = in.readLong();
            leaveTime = in.readLong();
            duration = in.readLong();
            speed = in.readDouble();
            moveTime = in.readLong();
            moveDistance = in.readLong();
            // The boolean comes back from one byte, and any nonzero byte reads as true.
            selected = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(typeText);
            dest.writeString(position);
            dest.writeLong(arrivTime);
            dest.writeLong(leaveTime);
            dest.writeLong(duration);
            dest.writeDouble(speed);
            dest.writeLong(moveTime);
            dest.writeLong(moveDistance);
            // The boolean is stored as one byte, 1 for true and 0 for false, for the parcel
            // constructor to read back.
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // 0 means none of the written fields is a file descriptor.
            return 0;
        }

        public int getType() {
            return type;
        }

        public String getTypeText() {
            return typeText;
        }

        public String getPosition() {
            return position;
        }

        public long getArrivTime() {
            return arrivTime;
        }

        public long getLeaveTime() {
            return leaveTime;
        }

        public long getDuration() {
            return duration;
        }

        public double getSpeed() {
            return speed;
        }

        public long getMoveTime() {
            return moveTime;
        }

        public long getMoveDistance() {
            return moveDistance;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
