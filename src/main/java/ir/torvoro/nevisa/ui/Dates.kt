/*
 * Formats epoch milliseconds as Persian-calendar text: dayTime moves the instant into the device's
 * time zone, turns the date into Jalali year, month and day through integer day counting, and
 * appends a 24-hour time.
 */
package ir.torvoro.nevisa.ui

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

object Dates {
    private val months = listOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند",
    )

    // Converts a Gregorian date to a Jalali (Solar Hijri) year, month and day.
    private fun jalali(date: LocalDate): Triple<Int, Int, Int> {
        val gy = date.year; val gm = date.monthValue; val gd = date.dayOfMonth
        val gdm = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
        val gy2 = if (gm > 2) gy + 1 else gy
        var days = 355666 + 365 * gy + ((gy2 + 3) / 4) - ((gy2 + 99) / 100) +
            ((gy2 + 399) / 400) + gd + gdm[gm - 1]
        // Days are counted from a fixed start; blocks of 12053 days cover 33 years, then blocks of
        // 1461 cover four.
        val jy = -1595 + 33 * (days / 12053)
        days %= 12053
        var year = jy + 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            year += (days - 1) / 365
            days = (days - 1) % 365
        }
        val month: Int
        val day: Int
        // The first six months have 31 days (186 in all), the rest 30; for example, 2024-03-20
        // gives 1094997 days, jy 1375 and remainder 0, so 1403/1/1.
        if (days < 186) {
            month = 1 + days / 31
            day = 1 + days % 31
        } else {
            month = 7 + (days - 186) / 30
            day = 1 + (days - 186) % 30
        }
        return Triple(year, month, day)
    }

    fun dayTime(epochMs: Long): String {
        val dt = Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault())
        val (y, m, d) = jalali(dt.toLocalDate())
        val time = dt.format(hm)
        return "$d ${months[m - 1]} $y، $time"
    }

    private val hm = java.time.format.DateTimeFormatter.ofPattern("HH:mm")
}
