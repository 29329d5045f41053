/*
 * Decides whether weekday availability windows cover the current moment. A window matches when its
 * day equals today's Calendar weekday and now lies between its "HH:mm" start and end, both set on
 * today's date. The list check returns true at the first match. Seven 00:00–24:00 windows, which
 * alwaysAvailableAvailabilities builds, mark the always-available case.
 */
package com.drasara.safetyplan.safetyplan.helpers

import com.drasara.safetyplan.safetyplan.models.Availability
import java.util.Calendar
import java.util.Date

fun isAvailable(availability: Availability?): Boolean {
    if (availability != null) {
        val calendar = Calendar.getInstance()
        val day = calendar.get(Calendar.DAY_OF_WEEK)

        if (day == availability.day!!.value && availability.startTime != null && availability.endTime != null) {
            val startDate = Date()
            startDate.hours = availability.startTime!!.split(":")[0].toInt()
            startDate.minutes = availability.startTime!!.split(":")[1].toInt()

            val endDate = Date()
            // Date setters are lenient, so "24:00" rolls endDate over to the next midnight and the
            // exclusive end covers the whole day.
            endDate.hours = availability.endTime!!.split(":")[0].toInt()
            endDate.minutes = availability.endTime!!.split(":")[1].toInt()

            val currentDate = Date()

            return startDate.time <= currentDate.time && currentDate.time < endDate.time
        }
    }

    return false
}

fun isAvailable(availabilities: ArrayList<Availability>): Boolean {
    for (availability in availabilities)
        if (isAvailable(availability)) {
            return true
        }

    return false
}

fun isAlwaysAvailable(availabilities: ArrayList<Availability>): Boolean {
    // Only the count and the times are compared, not which weekdays appear.
    if (availabilities.size != 7) {
        return false
    }

    for (availability in availabilities) {
        if (availability.startTime != "00:00" || availability.endTime != "24:00") {
            return false
        }
    }

    return true
}

fun alwaysAvailableAvailabilities(): ArrayList<Availability> {
    val array = ArrayList<Availability>()
    for (day in Availability.Day.values()) {
        val availability = Availability()
        availability.day = day
        availability.startTime = "00:00"
        availability.endTime = "24:00"

        array.add(availability)
    }

    return array
}
