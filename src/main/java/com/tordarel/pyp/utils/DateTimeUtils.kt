/*
 * isToday compares the calendar year and day of the year in the default time zone. Both must
 * match, so 31 December and 1 January of the next year do not count as the same day.
 */
package com.tordarel.pyp.utils

import java.util.Calendar

object DateTimeUtils {

    fun isToday(timeMillis: Long): Boolean {
        val then = Calendar.getInstance().apply { this.timeInMillis = timeMillis }
        val now = Calendar.getInstance()
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    }
}
