/*
 * Local notifications as Unity schedules them through PushNotifyAPI, with the alarm fired as the
 * system would.
 */
package tw.com.fentevio.pushnotification

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * Drives PushNotifyAPI's static calls against Robolectric's shadow AlarmManager and
 * NotificationManager and the "Json" entry of the "JSLPushNotify" preferences. addNotify records
 * the notification in that entry and schedules an alarm. Firing the alarm and idling the main
 * looper posts the notification and removes its record. restoreJob schedules alarms again from the
 * records, and clearAllNotify cancels the alarms and empties the entry. Robolectric gives each
 * test a fresh application, so every test starts with no alarms and no stored records.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotifyTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms: ShadowAlarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))
    /**
     * The raw stored JSON, or "" when nothing is stored; the tests only look for a title inside
     * it.
     */
    private fun stored() = app.getSharedPreferences("JSLPushNotify", Context.MODE_PRIVATE).getString("Json", "")!!

    @Test
    fun addNotifyThenTheAlarmPostsTheNotification() {
        // With a null context, addNotify must return without scheduling anything.
        PushNotifyAPI.addNotify(null, 5, "t", "m", "pkg", "none.png")
        assertTrue(alarms.scheduledAlarms.isEmpty())

        val before = System.currentTimeMillis()
        PushNotifyAPI.addNotify(app, 5, "体力已满", "快回来玩吧", app.packageName, "none.png")
        val alarm = alarms.scheduledAlarms.single()
        // The delay is in minutes: 5 gives 300,000 ms after `before`, and the 0..1,000 ms window
        // absorbs the time spent between reading the clock and scheduling.
        assertTrue(alarm.triggerAtTime - (before + 5 * 60_000) in 0..1_000)
        assertTrue(stored().contains("体力已满"))

        alarms.fireAlarm(alarm)
        // Runs the work that the fired alarm's broadcast queued on the main looper, which is where
        // the notification gets posted.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("体力已满", shadowOf(posted).contentTitle)
        assertEquals("快回来玩吧", shadowOf(posted).contentText)
        assertEquals("JSLGame", posted.channelId)
        assertEquals(app.applicationInfo.icon, posted.smallIcon.resId)
        // No asset is named "none.png", so no large icon is set and the small icon falls back to
        // the app icon.
        assertNull(posted.getLargeIcon())
        // Posting removes the notification's record, so restoreJob would not schedule it again.
        assertFalse(stored().contains("体力已满"))

        // tapping it opens the app's launcher
        posted.contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // a large icon from assets when the file is there
        PushNotifyAPI.addNotify(app, 5, "large", "m", app.packageName, "notify_large.png")
        // single() holds only because the alarm fired above is no longer among the scheduled ones.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val large = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals("large", shadowOf(large).contentTitle)
        // 48 is the width of the notify_large.png asset, which shows that the file was loaded from
        // assets.
        assertEquals(48, large.getLargeIcon().loadDrawable(app)!!.intrinsicWidth)

        // a month ahead
        val monthAhead = System.currentTimeMillis() + 30 * 24 * 60 * 60_000L
        // 43,200 minutes is 2,592,000,000 ms, more than Int.MAX_VALUE, so this passes only if the
        // minutes become milliseconds in Long arithmetic.
        PushNotifyAPI.addNotify(app, 30 * 24 * 60, "month", "m", app.packageName, "none.png")
        assertTrue(alarms.scheduledAlarms.single().triggerAtTime - monthAhead in 0..1_000)
    }

    /** Schedules a notification for the next time of day at that hour and minute; returns the alarm's time. */
    private fun notifyAt(hour: Int, minute: Int): Pair<Calendar, Calendar> {
        val now = Calendar.getInstance()
        val target = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            // Keeps the seconds of now, and moves the target to tomorrow when that time today is
            // not later than now. For example, at 10:15:20, notifyAt(3, 30) targets 03:30:20
            // tomorrow.
            if (!after(now)) add(Calendar.DAY_OF_MONTH, 1)
        }
        // Integer division truncates to whole minutes. In the example above that gives 1,035
        // minutes, so the alarm can fall up to a minute before the target.
        val delay = ((target.timeInMillis - now.timeInMillis) / 60_000).toInt()
        PushNotifyAPI.addNotify(app, delay, "t", "m", app.packageName, "none.png")
        val alarm = Calendar.getInstance().apply { timeInMillis = alarms.nextScheduledAlarm!!.triggerAtTime }
        return target to alarm
    }

    private fun assertAt(alarm: Calendar, day: Calendar, daysLater: Int, hour: Int) {
        val expected = (day.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, daysLater) }
        // The day is compared by day of year, and the time must be exactly hour:00:00, the end of
        // the quiet hours.
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), alarm.get(Calendar.DAY_OF_YEAR))
        assertEquals(listOf(hour, 0, 0), listOf(alarm.get(Calendar.HOUR_OF_DAY), alarm.get(Calendar.MINUTE), alarm.get(Calendar.SECOND)))
    }

    @Test
    fun quietHoursMoveTheAlarmToTheirEnd() {
        PushNotifyAPI.setNoDisturbTime(app, 2, 6)
        // With quiet hours from 2 to 6, a 3:30 notification moves to 6:00 on the same day.
        notifyAt(3, 30).let { (target, alarm) -> assertAt(alarm, target, 0, 6) }
        PushNotifyAPI.setNoDisturbTime(app, 25, 8)
        // Hour 25 is not a valid hour of the day; the test expects the alarm to keep landing at 6,
        // as under the 2 to 6 setting.
        notifyAt(3, 30).let { (target, alarm) -> assertAt(alarm, target, 0, 6) }

        // across midnight, before and after it
        PushNotifyAPI.setNoDisturbTime(app, 22, 8)
        // A 22-to-8 window wraps past midnight, so 23:30 moves to 8:00 on the next day.
        notifyAt(23, 30).let { (target, alarm) -> assertAt(alarm, target, 1, 8) }
        // 1:00 lies in the after-midnight part of the same window and moves to 8:00 on the same
        // day.
        notifyAt(1, 0).let { (target, alarm) -> assertAt(alarm, target, 0, 8) }
        // outside the quiet hours nothing moves
        notifyAt(12, 0).let { (target, alarm) -> assertTrue(Math.abs(target.timeInMillis - alarm.timeInMillis) < 60_000) }
    }

    @Test
    fun restoreJobAndClearAllNotify() {
        // A delay of -5 minutes puts the trigger in the past; restoreJob must not bring it back.
        PushNotifyAPI.addNotify(app, -5, "past", "m", app.packageName, "none.png")
        PushNotifyAPI.addNotify(app, 30, "future", "m", app.packageName, "none.png")
        val future = alarms.scheduledAlarms.maxOf { it.triggerAtTime }
        // The list is copied before cancelling, because each cancel removes an entry from the
        // shadow's list.
        alarms.scheduledAlarms.toList().forEach { app.getSystemService(AlarmManager::class.java)!!.cancel(it.operation!!) }
        assertTrue(alarms.scheduledAlarms.isEmpty())

        PushNotifyAPI.restoreJob(app)
        // Only the future notification's original trigger time comes back.
        assertEquals(listOf(future), alarms.scheduledAlarms.map { it.triggerAtTime })

        PushNotifyAPI.clearAllNotify(app)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // An emptied entry and a removed key both read as "" through stored(), so either result
        // passes.
        assertEquals("", stored())
    }
}
