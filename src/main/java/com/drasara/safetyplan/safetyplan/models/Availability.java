/*
 * Holds one weekly time window: a day plus start and end times kept as text. The Day enum maps
 * each constant to a three-letter JSON name through Gson's SerializedName and to its
 * java.util.Calendar day number.
 */
package com.drasara.safetyplan.safetyplan.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

public class Availability {

    public enum Day {
        @SerializedName("Mon") MONDAY(Calendar.MONDAY),
        @SerializedName("Tue") TUESDAY(Calendar.TUESDAY),
        @SerializedName("Wed") WEDNESDAY(Calendar.WEDNESDAY),
        @SerializedName("Thu") THURSDAY(Calendar.THURSDAY),
        @SerializedName("Fri") FRIDAY(Calendar.FRIDAY),
        @SerializedName("Sat") SATURDAY(Calendar.SATURDAY),
        @SerializedName("Sun") SUNDAY(Calendar.SUNDAY);

        /**
         * Returns the Calendar constant rather than the ordinal, so MONDAY gives Calendar.MONDAY
         * (2) even though its ordinal is 0.
         */
        public int getValue() {
            return value;
        }

        private final int value;

        private Day(int value) {
            this.value = value;
        }
    }

    @Expose
    public Day day;
    @Expose
    public String startTime;
    @Expose
    public String endTime;

    @Override
    public String toString() {
        return "Availability(day: " + day.name() + ", startTime: " + startTime + ", endTime: " + endTime + ")";
    }
}
