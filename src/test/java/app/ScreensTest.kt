/*
 * Every screen opens as the code joins it: each dialog through FhyxUI, plain and as a fragment,
 * and the SDK's activities, with no view, resource or class missing.
 */
package app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.midazo.fhyxsdk.FhyxUI
import com.midazo.fhyxsdk.ui.login.QuickLoginActivity
import com.midazo.fhyxsdk.ui.pay.PayActivity
import com.yx.kskyz.cs.wxapi.WXEntryActivity
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testsupport.Callbacks
import testsupport.TestSdk
import tw.com.fentevio.pushnotification.MainActivity

/**
 * Robolectric simulates the activities, windows and main looper on the JVM, so every screen can be
 * opened and checked without a device.
 */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun everyDialogAndActivityOpens() {
        TestSdk.initialize()
        // A FragmentActivity is needed because the fragment variants are shown through a support
        // fragment manager. setup() drives it through create, start and resume, so it can host
        // dialogs straight away.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val login = Callbacks.login {}
        val register = Callbacks.register {}
        val identity = Callbacks.identity {}
        val pay = Callbacks.pay {}
        // Built from a string so the amount is exact; the pay dialogs show it with two decimals,
        // as 6.00.
        val price = BigDecimal("6")
        val dialogs: List<Dialog> = listOf(
            FhyxUI.showLoginDialog(activity, login),
            FhyxUI.showBindDialog(activity, login),
            FhyxUI.showRegisterDialog(activity, register),
            FhyxUI.showQuickLoginRegisterDialog(activity, register),
            FhyxUI.showQuickLoginRegisterDialog(activity, 400, 250, register),
            FhyxUI.showPlayLimitDialog(activity, identity),
            FhyxUI.showPayDialog(activity, "o1", "p1", "Gem", price, "http://notify", "sign", pay),
        )
        // The fragment variants are committed through the fragment manager, so their dialogs are
        // created only once the main looper runs; TestSdk.idle() below must come before dialog!!
        // is read, or it throws on null.
        val fragments: List<DialogFragment> = listOf(
            FhyxUI.showLoginDialogFragment(activity, login),
            FhyxUI.showBindDialogFragment(activity, login),
            FhyxUI.showRegisterDialogFragment(activity, register),
            FhyxUI.showQuickLoginRegisterDialogFragment(activity, register),
            FhyxUI.showQuickLoginRegisterDialogFragment(activity, 400, 250, register),
            FhyxUI.showPlayLimitDialogFragment(activity, identity),
            FhyxUI.showPayDialogFragment(activity, "o1", "p1", "Gem", price, "http://notify", "sign", pay),
        )
        TestSdk.idle()
        dialogs.forEach { assertTrue(it.isShowing) }
        fragments.forEach { assertTrue(it.dialog!!.isShowing) }
        // the sized quick-login register dialogs take the size they are given
        assertEquals(400, dialogs[4].window!!.attributes.width)
        // Index 4 in both lists is the call given 400 by 250, so one list checks the width and the
        // other the height of that size.
        assertEquals(250, fragments[4].dialog!!.window!!.attributes.height)

        val activities: List<Activity> = listOf(
            Robolectric.buildActivity(QuickLoginActivity::class.java).setup().get(),
            Robolectric.buildActivity(MainActivity::class.java).setup().get(),
            Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get(),
        )
        activities.forEach { assertFalse(it.isDestroyed) }
        // Assigned on the class before the activity is built, so the value is already there when
        // setup() creates it.
        PayActivity.payUrl = "http://127.0.0.1/pay"
        val payActivity = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        assertFalse(payActivity.isFinishing)
    }
}
