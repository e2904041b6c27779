/*
 * A purchase from the pay dialogs and Unity's ShowPayUI to PayActivity. The tests play the pay
 * page's and the system's part (a navigation, a returned result) and no more.
 */
package app.pay

import android.app.Activity
import android.content.Intent
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import app.dialog.WaitingDialog
import com.midazo.fhyxsdk.FhyxUI
import com.midazo.fhyxsdk.R
import com.midazo.fhyxsdk.ui.pay.PayActivity
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Callbacks
import testsupport.TestSdk
import testsupport.TestSdk.app
import testsupport.TestSdk.server
import testsupport.TestSdk.unityMessage
import testsupport.TestSdk.waitFor
import testsupport.click
import testsupport.enabled
import testsupport.latestDialog
import testsupport.text

/**
 * Follows a purchase from the pay dialog, the pay dialog fragment and Unity's ShowPayUI into
 * PayActivity, and also checks PayActivity's handling of navigations by itself. The pay button
 * creates an order and then starts PayActivity; payActivity() picks up that start and builds the
 * activity, and navigate() plays the page by calling the WebView client's
 * shouldOverrideUrlLoading. The shared `paid` flag records a success from the pay callback, while
 * errors land in Callbacks.error. The fragment cases also drive the host's lifecycle to check how
 * a result that arrives after the host saved its state is handled.
 */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * Set only by `callback`; reset by hand before each flow that reuses it.
     */
    private var paid = false
    private val callback = Callbacks.pay { paid = true }

    @Before
    fun setUp() {
        // Orders need an initialized SDK; each test logs in on its own.
        TestSdk.initialize()
        Callbacks.error = null
    }

    private fun login(phone: String) {
        TestSdk.registerAccount(phone, "pw")
        TestSdk.login(phone, "pw")
    }

    /** Waits for pay to start PayActivity, and starts it. */
    private fun payActivity(): PayActivity {
        var intent: Intent? = null
        // The order and pay URL are fetched asynchronously, so this polls the started activities;
        // each poll pops one intent, so the first non-null one is kept.
        waitFor("PayActivity") { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(PayActivity::class.java.name, intent!!.component!!.className)
        return Robolectric.buildActivity(PayActivity::class.java, intent).setup().get()
    }

    /**
     * Fails with a null-pointer error if the layout has no such WebView.
     */
    private val PayActivity.webView: WebView get() = findViewById<WebView>(R.id.webView)!!

    /** The pay page navigates to that URL; returns whether PayActivity took it. */
    private fun PayActivity.navigate(url: String): Boolean =
        webView.webViewClient.shouldOverrideUrlLoading(webView, url).also { TestSdk.idle() }

    /**
     * Gives the resource id a view's background was created from, or null with no background, to
     * tell which pay icon is selected.
     */
    private fun android.view.View.backgroundRes() = background?.let { shadowOf(it).createdFromResId }

    @Test
    fun payDialogToPayActivity() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = FhyxUI.showPayDialog(activity, "o1", "p1", "Gem", BigDecimal("6"), "http://notify", "sign", callback)
        // Prices are shown with two decimals, so 6 becomes 6.00.
        assertEquals("6.00", dialog.text(R.id.tv_price))
        val wechat = dialog.findViewById<android.view.View>(R.id.iv_wechat)!!
        val alipay = dialog.findViewById<android.view.View>(R.id.iv_alipay)!!
        dialog.click(R.id.iv_alipay)
        // Selecting Alipay gives it the selected background and leaves WeChat with none.
        assertEquals(R.mipmap.icon_pay_selected, alipay.backgroundRes())
        assertNull(wechat.background)

        // logged out: the order is refused and the button comes back
        dialog.click(R.id.tv_pay)
        // The refusal is reported before click returns, and the pay button is enabled again.
        assertEquals("90004 用户未登录", Callbacks.error)
        assertTrue(dialog.enabled(R.id.tv_pay))

        login("13600000001")
        dialog.click(R.id.tv_pay)
        val waiting = latestDialog()
        assertTrue(waiting is WaitingDialog && waiting.isShowing)
        // While the order is made, a waiting dialog shows and the pay button stays disabled.
        assertFalse(dialog.enabled(R.id.tv_pay))
        val pay = payActivity()
        assertTrue(shadowOf(pay.webView).lastLoadedUrl.startsWith(server.baseUrl() + "cashier/"))
        // Alipay gives paytype=1, against paytype=2 for WeChat below.
        assertTrue(shadowOf(pay.webView).lastLoadedUrl.endsWith("?paytype=1"))
        // paycallback:success is taken by PayActivity, reports payment and closes PayActivity, the
        // pay dialog and the waiting dialog.
        assertTrue(pay.navigate("paycallback:success"))
        assertTrue(paid)
        assertTrue(pay.isFinishing)
        assertFalse(dialog.isShowing)
        assertFalse(waiting.isShowing)

        // the fragment, with WeChat chosen; a result after the host saved its state closes it on resume
        paid = false
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = FhyxUI.showPayDialogFragment(host.get(), "o2", "p1", "Gem", BigDecimal("9.9"), "http://notify", "sign", callback)
        TestSdk.idle()
        fragment.dialog!!.apply {
            assertEquals("9.90", text(R.id.tv_price))
            click(R.id.iv_alipay)
            click(R.id.iv_wechat)
            assertEquals(R.mipmap.icon_pay_selected, findViewById<android.view.View>(R.id.iv_wechat)!!.backgroundRes())
            assertNull(findViewById<android.view.View>(R.id.iv_alipay)!!.background)
            click(R.id.tv_pay)
        }
        val pay2 = payActivity()
        assertTrue(shadowOf(pay2.webView).lastLoadedUrl.endsWith("?paytype=2"))
        host.pause().stop()
        // Stopping the host saves its fragment state, so the fragment cannot be removed at once.
        assertTrue(fragment.isStateSaved)
        pay2.navigate("paycallback:success")
        assertTrue(paid)
        // A success while state is saved leaves the fragment added; it is removed only once the
        // host resumes.
        assertTrue(fragment.isAdded)
        host.start().resume()
        TestSdk.idle()
        assertFalse(fragment.isAdded)

        // a price with more decimals is shown and ordered rounded half up; a result after its host
        // saved its state, with the host then gone, leaves the next pay dialog open
        val gone = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        FhyxUI.showPayDialogFragment(gone.get(), "o3", "p1", "Gem", BigDecimal("1.005"), "http://notify", "sign", callback)
        TestSdk.idle()
        latestDialog().apply {
            // BigDecimal holds 1.005 exactly, so half-up rounding gives 1.01 with no binary
            // rounding error.
            assertEquals("1.01", text(R.id.tv_price))
            click(R.id.tv_pay)
        }
        val pay3 = payActivity()
        gone.pause().stop()
        pay3.navigate("paycallback:success")
        // The host is destroyed after the success; the next pay fragment, on another host, must
        // stay added and not be closed by that earlier result.
        gone.destroy()
        val next = FhyxUI.showPayDialogFragment(host.get(), "o4", "p1", "Gem", BigDecimal("6"), "http://notify", "sign", callback)
        TestSdk.idle()
        assertTrue(next.isAdded)
    }

    @Test
    fun payActivityOutcomes() {
        // PayActivity reads its callback and URLs from static fields, so it is built here with no
        // intent.
        PayActivity.payCallback = callback
        PayActivity.payUrl = " "
        // A blank pay URL makes PayActivity finish at once.
        assertTrue(Robolectric.buildActivity(PayActivity::class.java).setup().get().isFinishing)

        PayActivity.payUrl = "http://127.0.0.1/cashier/1"
        PayActivity.resultUrl = "http://127.0.0.1/result/1"
        Robolectric.buildActivity(PayActivity::class.java).setup().get().apply {
            assertEquals("http://127.0.0.1/cashier/1", shadowOf(webView).lastLoadedUrl)
            // the page's images load, and no plain-HTTP content into a secure page
            assertFalse(webView.settings.blockNetworkImage)
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
            // An ordinary http navigation is left to the WebView, so navigate returns false.
            assertFalse(navigate("http://127.0.0.1/cashier/1/next"))
            // WeChat's pay URL goes to the system; the result page loads once it comes back
            assertTrue(navigate("weixin://wap/pay?prepayid=1"))
            // The weixin URL is started for a result with ACTION_VIEW, and the WebView loads
            // resultUrl once that result comes back.
            val wechat = shadowOf(this).nextStartedActivityForResult
            assertEquals(Intent.ACTION_VIEW, wechat.intent.action)
            assertEquals("weixin://wap/pay?prepayid=1", wechat.intent.dataString)
            shadowOf(this).receiveResult(wechat.intent, Activity.RESULT_OK, null)
            assertEquals("http://127.0.0.1/result/1", shadowOf(webView).lastLoadedUrl)
            assertTrue(navigate("paycallback:fail"))
            // paycallback:fail reports 90006 with the pay type and finishes.
            assertEquals("90006 type:wechat  Payment failed", Callbacks.error)
            assertTrue(isFinishing)
        }
        Robolectric.buildActivity(PayActivity::class.java).setup().get().apply {
            // A new PayActivity keeps the static URLs and callback set above; Alipay's mobile
            // cashier URL is taken and reported as 90006 with a result code.
            assertTrue(navigate("https://mclient.alipay.com/cashier/mobilepay.htm?order=1"))
            assertEquals("90006 type:alipay resultCode:6001", Callbacks.error)
            assertTrue(isFinishing)
        }
        // None of these outcomes reported a success.
        assertFalse(paid)
    }

    @Test
    fun payFromUnity() {
        login("13600000002")
        val unity = TestSdk.unity()
        // Unity passes the price as a string; it is shown as 6.00.
        unity.ShowPayUI("o3", "p3", "Gem", "6", "http://notify", "sign")
        TestSdk.idle()
        latestDialog().apply {
            assertEquals("6.00", text(R.id.tv_price))
            click(R.id.tv_pay)
        }
        payActivity().navigate("paycallback:success")
        // Success reaches Unity as a Pay message.
        assertEquals("""{"CallbackType":"Pay","Cancel":false,"Success":true,"Msg":""}""", unityMessage("Pay"))

        unity.ShowPayUI("o4", "p3", "Gem", "6", "http://notify", "sign")
        TestSdk.idle()
        // Closing the pay dialog reports a cancel to Unity, with Cancel true and Success false.
        latestDialog().click(R.id.iv_close)
        assertEquals("""{"CallbackType":"Pay","Cancel":true,"Success":false,"Msg":"Cancel Pay"}""", unityMessage("Pay"))
    }
}
