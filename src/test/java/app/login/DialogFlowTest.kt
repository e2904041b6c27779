/*
 * The login, bind, register and play-limit dialogs as a person uses them, plain, as fragments and
 * from Unity, against the server stand-in.
 */
package app.login

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.dialog.WaitingDialog
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.FhyxUI
import com.midazo.fhyxsdk.R
import com.midazo.fhyxsdk.view.PercentTextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.Callbacks
import testsupport.TestSdk
import testsupport.TestSdk.server
import testsupport.TestSdk.unityMessage
import testsupport.TestSdk.waitFor
import testsupport.click
import testsupport.enabled
import testsupport.latestDialog
import testsupport.latestToast
import testsupport.register
import testsupport.text
import testsupport.type

@RunWith(RobolectricTestRunner::class)
class DialogFlowTest {
    /**
     * Each test gets a new host activity from setUp, so dialogs left over from one test do not
     * become latestDialog() in the next.
     */
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        TestSdk.initialize()
        // Callbacks.error outlives a single test, so it is cleared here; a stale value would
        // satisfy a later waitFor on errors at once and fail the assertNull at the end.
        Callbacks.error = null
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @Test
    fun loginDialog() {
        TestSdk.registerAccount("13900000001", "pw")
        var user: String? = null
        val dialog = FhyxUI.showLoginDialog(activity, Callbacks.login { user = it.uid })
        // With both fields empty, only the account prompt appears, because the username is checked
        // before the password.
        dialog.click(R.id.tv_login)
        assertEquals("请输入账号", latestToast())
        dialog.type(R.id.et_username, "13900000001")
        dialog.click(R.id.tv_login)
        assertEquals("请输入密码", latestToast())
        // When validation fails, the button stays enabled and no waiting dialog opens, so the
        // login dialog is still the most recent one.
        assertTrue(dialog.enabled(R.id.tv_login))
        assertTrue(latestDialog() === dialog)

        dialog.type(R.id.et_password, "wrong")
        dialog.click(R.id.tv_login)
        // Right after a valid click, the waiting dialog is showing and the button is disabled,
        // before any reply arrives.
        val waiting = latestDialog()
        assertTrue(waiting is WaitingDialog && waiting.isShowing)
        assertFalse(dialog.enabled(R.id.tv_login))
        waitFor("error") { Callbacks.error != null }
        // The error text is the code and the message joined by a space, and the server rejects the
        // wrong password with code 90002.
        assertEquals("90002 账号或密码错误", Callbacks.error)
        // The error path turns the button back on and hides the waiting dialog, so the user can
        // retry.
        assertTrue(dialog.enabled(R.id.tv_login))
        assertFalse(waiting.isShowing)

        dialog.type(R.id.et_password, "pw")
        dialog.click(R.id.tv_login)
        waitFor("login") { user != null }
        assertFalse(dialog.isShowing)
        // The uid passed to the callback matches the user the SDK now holds, so a successful login
        // also stores the session.
        assertEquals(FhyxSDK.getInstance().getUserInfo()!!.uid, user)
    }

    @Test
    fun loginDialogFragment() {
        TestSdk.registerAccount("13900000002", "pw")
        var user: String? = null
        val fragment = FhyxUI.showLoginDialogFragment(activity, Callbacks.login { user = it.uid })
        TestSdk.idle()
        val dialog = fragment.dialog!!
        dialog.type(R.id.et_username, "13900000002")
        dialog.click(R.id.tv_login)
        assertEquals("请输入密码", latestToast())
        dialog.type(R.id.et_password, "pw")
        dialog.click(R.id.tv_login)
        assertFalse(dialog.enabled(R.id.tv_login))
        waitFor("login") { user != null }
        assertFalse(dialog.isShowing)

        // a login that ends after the host saved its state closes the dialog when the host resumes
        FhyxSDK.getInstance().logout()
        // Reset so the waitFor below waits for the second login and not the first one.
        user = null
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val saved = FhyxUI.showLoginDialogFragment(host.get(), Callbacks.login { user = it.uid })
        TestSdk.idle()
        saved.dialog!!.type(R.id.et_username, "13900000002")
        saved.dialog!!.type(R.id.et_password, "pw")
        // Pausing and stopping the host saves its state, so the login finishes while isStateSaved
        // is true and the dialog cannot be dismissed yet.
        host.pause().stop()
        saved.dialog!!.click(R.id.tv_login)
        waitFor("login") { user != null }
        // The fragment is still attached because the dismissal was put off; resuming the host and
        // idling the looper then removes it.
        assertTrue(saved.isAdded)
        host.start().resume()
        TestSdk.idle()
        assertFalse(saved.isAdded)
    }

    @Test
    fun loginFromUnity() {
        val unity = TestSdk.unity()
        unity.ShowLoginUI()
        TestSdk.idle()
        val dialog = latestDialog()
        // When opened from Unity, the quick-login icon is hidden with INVISIBLE, so it keeps its
        // place in the layout.
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.iv_quick_login_wx)!!.visibility)

        dialog.click(R.id.tv_register)
        val register = latestDialog()
        // Tapping register opens a separate dialog on top of the login dialog, which stays open.
        assertNotSame(dialog, register)
        register.register("13900000003")
        assertTrue(unityMessage("Register").contains("\"Success\":true"))
        assertFalse(register.isShowing)

        dialog.click(R.id.iv_close)
        // Closing the login dialog sends Unity a cancel message with Cancel true and Success
        // false, and also closes it.
        assertEquals("""{"CallbackType":"Login","Cancel":true,"Success":false,"Msg":"Cancel Login"}""", unityMessage("Login"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun bindDialog() {
        TestSdk.registerAccount("13900000004", "pw")
        var user: String? = null
        val dialog = FhyxUI.showBindDialog(activity, Callbacks.login { user = it.uid })
        dialog.type(R.id.et_username, "13900000004")
        dialog.type(R.id.et_password, "pw")
        dialog.click(R.id.tv_login)
        waitFor("login") { user != null }
        assertFalse(dialog.isShowing)
        // Logs out so the registration flow that follows starts with no user signed in.
        FhyxSDK.getInstance().logout()

        // its register link: a registration counts as a login
        user = null
        val fragment = FhyxUI.showBindDialogFragment(activity, Callbacks.login { user = it.uid })
        TestSdk.idle()
        fragment.dialog!!.click(R.id.tv_register)
        (activity.supportFragmentManager.findFragmentByTag(FhyxUI.TAG_REGISTER) as DialogFragment).dialog!!.register("13900000005")
        waitFor("registration") { user != null }
        // Once dismissed, the fragment's dialog may be null, which counts as not showing.
        assertFalse(fragment.dialog?.isShowing ?: false)

        val unity = TestSdk.unity()
        unity.ShowBindAccountUI()
        TestSdk.idle()
        latestDialog().click(R.id.iv_close)
        // Closing the bind dialog opened from Unity reports a cancel under the BindAccount
        // callback type.
        assertEquals("""{"CallbackType":"BindAccount","Cancel":true,"Success":false,"Msg":"Cancel BindAccount"}""", unityMessage("BindAccount"))
    }

    @Test
    fun registerDialog() {
        TestSdk.registerAccount("13900000006", "pw")
        var user: String? = null
        val dialog = FhyxUI.showRegisterDialog(activity, Callbacks.register { user = it.uid })
        dialog.click(R.id.tv_send_verification_code)
        assertEquals("请输入手机号", latestToast())
        // a refused send gives the button back at once
        dialog.type(R.id.et_phone, "13900000006")
        // This number was registered at the start of the test, so the send is refused and the
        // button comes back at once with the retry label.
        dialog.click(R.id.tv_send_verification_code)
        waitFor("refusal") { latestToast() == "手机号已注册" }
        assertTrue(dialog.enabled(R.id.tv_send_verification_code))
        assertEquals("重新获取", dialog.text(R.id.tv_send_verification_code))

        dialog.type(R.id.et_phone, "13900000007")
        dialog.click(R.id.tv_send_verification_code)
        // An accepted send disables the button and starts the countdown at 60 seconds.
        assertFalse(dialog.enabled(R.id.tv_send_verification_code))
        assertEquals("60秒", dialog.text(R.id.tv_send_verification_code))
        waitFor("code sent") { latestToast() == "验证码已发送" }
        // idleFor moves the main looper's clock forward, so the countdown label ticks down without
        // waiting in real time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals("58秒", dialog.text(R.id.tv_send_verification_code))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(58))
        // After the remaining seconds pass, the countdown ends, the button is enabled again and
        // shows the retry label.
        assertTrue(dialog.enabled(R.id.tv_send_verification_code))
        assertEquals("重新获取", dialog.text(R.id.tv_send_verification_code))

        // Cleared so latestToast() reflects only the toasts raised by the register clicks below.
        ShadowToast.reset()
        dialog.click(R.id.tv_register)
        assertEquals("请输入验证码", latestToast())
        // server.codeFor returns the code issued for that phone, so the form is filled with a code
        // the server accepts.
        dialog.type(R.id.et_verification_code, server.codeFor("13900000007"))
        dialog.click(R.id.tv_register)
        assertEquals("请输入密码", latestToast())
        dialog.type(R.id.et_password, "pw")
        dialog.type(R.id.et_password_repeat, "other")
        dialog.click(R.id.tv_register)
        // Passwords that differ are caught before any request, with the mismatch toast.
        assertEquals("两次输入的密码不一致", latestToast())
        dialog.type(R.id.et_password_repeat, "pw")
        dialog.click(R.id.tv_register)
        waitFor("registration") { user != null }
        assertFalse(dialog.isShowing)
        assertEquals(FhyxSDK.getInstance().getUserInfo()!!.uid, user)
    }

    @Test
    fun registerDialogFragmentAndUnity() {
        var user: String? = null
        val fragment = FhyxUI.showRegisterDialogFragment(activity, Callbacks.register { user = it.uid })
        TestSdk.idle()
        val dialog = fragment.dialog!!
        dialog.type(R.id.et_phone, "13900000008")
        // With a phone entered but no code, the code prompt comes first.
        dialog.click(R.id.tv_register)
        assertEquals("请输入验证码", latestToast())
        dialog.register("13900000008")
        waitFor("registration") { user != null }
        assertFalse(dialog.isShowing)
        FhyxSDK.getInstance().logout()

        val unity = TestSdk.unity()
        unity.ShowRegisterUI()
        TestSdk.idle()
        latestDialog().register("13900000009")
        assertTrue(unityMessage("Register").contains("\"Success\":true"))
        // Opened a second time so the close button's cancel message can be checked separately from
        // the success message.
        unity.ShowRegisterUI()
        TestSdk.idle()
        latestDialog().click(R.id.iv_close)
        assertEquals("""{"CallbackType":"Register","Cancel":true,"Success":false,"Msg":"Cancel Register"}""", unityMessage("Register"))
    }

    @Test
    fun playLimitDialog() {
        TestSdk.registerAccount("13900000010", "pw")
        TestSdk.login("13900000010", "pw")
        var bound = false
        val dialog = FhyxUI.showPlayLimitDialog(activity, Callbacks.identity { bound = true })
        dialog.click(R.id.tv_submit)
        // The name is checked before the ID number, so an empty form shows the name prompt.
        assertEquals("请输入姓名", latestToast())
        dialog.type(R.id.et_name, "张三")
        dialog.click(R.id.tv_submit)
        assertEquals("请输入身份证号", latestToast())
        dialog.type(R.id.et_id, "123")
        dialog.click(R.id.tv_submit)
        waitFor("refusal") { Callbacks.error != null }
        // The server rejects the short ID with code 90002, and the submit button is enabled again
        // for another try.
        assertEquals("90002 身份证号无效", Callbacks.error)
        assertTrue(dialog.enabled(R.id.tv_submit))
        dialog.type(R.id.et_id, "110101200001011234")
        dialog.click(R.id.tv_submit)
        waitFor("bind") { bound }
        assertFalse(dialog.isShowing)

        val unity = TestSdk.unity()
        unity.ShowPlayLimitUI()
        TestSdk.idle()
        latestDialog().apply {
            type(R.id.et_name, "李四")
            type(R.id.et_id, "110101200001011234")
            click(R.id.tv_submit)
        }
        // A successful identity check from Unity reports Cancel false, Success true and an empty
        // Msg.
        assertEquals("""{"CallbackType":"PlayLimit","Cancel":false,"Success":true,"Msg":""}""", unityMessage("PlayLimit"))
    }

    @Test
    fun percentTextSizesFromItsLaidOutHeight() {
        val dialog = FhyxUI.showBindDialog(activity, Callbacks.login {})
        TestSdk.idle()
        // The bind dialog's login button is a PercentTextView, so its text size depends on its
        // height after layout.
        val login = dialog.findViewById<PercentTextView>(R.id.tv_login)!!
        assertTrue(login.height > 0)
        // The text size is 45% of the laid-out height within 0.01 px; for example, a height of 100
        // px gives 45 px.
        assertEquals(login.height * 0.45f, login.textSize, 0.01f)
        // Opening and laying out the dialog must not report any error.
        assertNull(Callbacks.error)
    }
}
