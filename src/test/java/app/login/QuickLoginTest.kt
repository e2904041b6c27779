/*
 * Quick login from the login dialog's QQ and WeChat buttons: the tests play QQ's and WeChat's part
 * (the result of QQ's login screen, WeChat's answer intent) and no more.
 */
package app.login

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.model.FhyxSdkImpl
import app.wechat.WeChatApi
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.FhyxUI
import com.midazo.fhyxsdk.R
import com.midazo.fhyxsdk.ui.login.QuickLoginActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.Tencent
import com.yx.kskyz.cs.wxapi.WXEntryActivity
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import testsupport.TestSdk.waitFor
import testsupport.click
import testsupport.latestDialog
import testsupport.text
import testsupport.register

/**
 * Drives the login dialog's QQ and WeChat buttons end to end under Robolectric. Each test shows a
 * login dialog, clicks a quick-login button, picks up the QuickLoginActivity that the click
 * started, and then feeds it either a QQ activity result or a WeChat answer delivered through
 * WXEntryActivity. The shared `user` field is set by the login callback and polled with waitFor,
 * so assertions on it must follow a wait. boundAccount must run before the dialog is shown,
 * because it sets QuickLoginActivity.mode and creates the bound account that the later quick login
 * has to resolve to.
 */
@RunWith(RobolectricTestRunner::class)
class QuickLoginTest {
    private lateinit var activity: FragmentActivity
    /**
     * Set only by `callback`; null means no login has been reported yet, so a test resets it
     * before starting another flow.
     */
    private var user: String? = null
    /**
     * One instance reports the logged-in uid for every dialog a test shows.
     */
    private val callback = Callbacks.login { user = it.uid }

    @Before
    fun setUp() {
        TestSdk.initialize()
        // Callbacks.error is a shared static, so clearing it keeps one test's error from
        // satisfying another test's assertion.
        Callbacks.error = null
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    /** The screen that loginByThirdParty started. */
    private fun quickLoginActivity(): QuickLoginActivity {
        // nextStartedActivity pops one started intent per call, so each call consumes a start; if
        // nothing was started, the `component!!` below fails.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(QuickLoginActivity::class.java.name, intent.component!!.className)
        // Building from the captured intent and running create, start and resume lets the activity
        // act on that intent as a real start would.
        return Robolectric.buildActivity(QuickLoginActivity::class.java, intent).setup().get()
    }

    /** QQ's login screen returns its result. */
    private fun qqAnswers(quick: QuickLoginActivity, resultCode: Int, response: String?) {
        // The quick-login screen must already have started QQ's login for a result; this pops that
        // request and checks its action.
        val request = shadowOf(quick).nextStartedActivityForResult
        assertEquals(Tencent.ACTION_LOGIN, request.intent.action)
        // The response travels as the KEY_RESPONSE extra; a null response still puts the key, with
        // no value, as the refused cases do.
        shadowOf(quick).receiveResult(request.intent, resultCode, Intent().putExtra(Tencent.KEY_RESPONSE, response))
    }

    /** WeChat sends its answer to the game's WXEntryActivity. */
    private fun weChatAnswers(code: String, state: String = WeChatApi.state, errCode: Int = BaseResp.ErrCode.ERR_OK) {
        // Builds the answer the way WeChat's SDK would: a SendAuth response with the given code,
        // state and error code, written into a bundle.
        val resp = SendAuth.Resp().also {
            it.code = code
            it.state = state
            it.errCode = errCode
        }
        val bundle = Bundle().also { resp.toBundle(it) }
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        // A context whose package name reads as WeChat's, so the message is sent as if from that
        // package.
        val weChat = object : ContextWrapper(app) {
            override fun getPackageName() = "com.tencent.mm"
        }
        // send starts an activity in the target package; the next lines take that start from the
        // application's shadow and check it is WXEntryActivity.
        MMessageActV2.send(weChat, MMessageActV2.Args().also {
            it.targetPkgName = app.packageName
            it.bundle = bundle
        })
        val answer = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, answer.component!!.className)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get()
        // Waiting until WXEntryActivity finishes is what lets weChatLogsInABoundAccount assert
        // `user` with no wait of its own.
        waitFor("WeChat's answer") { entry.isFinishing }
    }

    /** A quick-login account for that openid, bound to a phone through the SDK. */
    private fun boundAccount(mode: Int, openId: String, phone: String): String {
        // The mode must match the button clicked later: the tests pair 0 with QQ and 1 with
        // WeChat.
        QuickLoginActivity.mode = mode
        var token: String? = null
        (FhyxSDK.getInstance() as FhyxSdkImpl).loginByOpenId(openId, Callbacks.login { token = it.token }, GlobalScope)
        waitFor("quick login") { token != null }
        // Registering a phone with that token binds it to the quick-login account; the returned
        // uid is what a later quick login with the same openid must report.
        return TestSdk.registerAccount(phone, "pw", token)
    }

    @Test
    fun qqLogsInABoundAccount() {
        // The openid passed here equals the access_token QQ returns below, and the test expects
        // that value to find this same account.
        val uid = boundAccount(0, "qq-token-1", "13700000001")
        val dialog = FhyxUI.showLoginDialog(activity, callback)
        dialog.click(R.id.iv_quick_login_qq)
        val quick = quickLoginActivity()
        qqAnswers(quick, Activity.RESULT_OK, """{"access_token":"qq-token-1","openid":"A1"}""")
        // The QQ login completes asynchronously, so the uid is compared only after the callback
        // fires.
        waitFor("login") { user != null }
        assertEquals(uid, user)
        assertTrue(FhyxSDK.getInstance().isLogin())
        // A successful quick login closes both the login dialog and the quick-login screen.
        assertFalse(dialog.isShowing)
        assertTrue(quick.isFinishing)
    }

    @Test
    fun weChatLogsInABoundAccount() {
        val uid = boundAccount(1, "wx-code-1", "13700000002")
        val dialog = FhyxUI.showLoginDialog(activity, callback)
        dialog.click(R.id.iv_quick_login_wx)
        val quick = quickLoginActivity()
        weChatAnswers("wx-code-1")
        assertEquals(uid, user)
        assertTrue(FhyxSDK.getInstance().isLogin())
        assertFalse(dialog.isShowing)
        assertTrue(quick.isFinishing)
    }

    private fun bindPhone(register: Dialog, phone: String) {
        // The register dialog must open in bind-phone mode, which the title shows.
        assertEquals("绑定手机号", register.text(R.id.tv_title))
        register.register(phone)
        // Binding completes a login, so success is observed through the login callback rather than
        // the register dialog.
        waitFor("login") { user != null }
    }

    @Test
    fun anUnboundAccountBindsAPhoneWithItsToken() {
        // plain: QQ, then the register dialog at the login dialog's size
        val dialog = FhyxUI.showLoginDialog(activity, callback)
        dialog.click(R.id.iv_quick_login_qq)
        // This token is bound to no phone, so instead of logging in, the SDK shows a register
        // dialog over the login dialog.
        qqAnswers(quickLoginActivity(), Activity.RESULT_OK, """{"access_token":"qq-new"}""")
        // The register dialog appears asynchronously; waiting until the latest dialog differs from
        // the login dialog avoids reading the login dialog itself.
        waitFor("the register dialog") { latestDialog() !== dialog }
        val register = latestDialog()
        // tempUserInfo holds the quick-login account for the unbound token; after binding, the
        // reported uid must be this one rather than a new account.
        val quickUid = QuickLoginActivity.tempUserInfo.uid
        assertEquals(dialog.window!!.attributes.width, register.window!!.attributes.width)
        assertEquals(dialog.window!!.attributes.height, register.window!!.attributes.height)
        bindPhone(register, "13700000003")
        assertEquals(quickUid, user)
        assertFalse(dialog.isShowing)
        assertTrue(FhyxSDK.getInstance().getUserInfo()!!.isBind)
        FhyxSDK.getInstance().logout()

        // fragment: WeChat, then the register fragment
        user = null
        val fragment = FhyxUI.showLoginDialogFragment(activity, callback)
        TestSdk.idle()
        fragment.dialog!!.click(R.id.iv_quick_login_wx)
        // The activity is not kept, but the call still pops its start so that weChatAnswers'
        // nextStartedActivity sees WXEntryActivity.
        quickLoginActivity()
        weChatAnswers("wx-new")
        // Lets the register fragment's transaction commit before it is looked up by
        // FhyxUI.TAG_REGISTER.
        TestSdk.idle()
        val registerFragment = activity.supportFragmentManager.findFragmentByTag(FhyxUI.TAG_REGISTER) as DialogFragment
        bindPhone(registerFragment.dialog!!, "13700000004")
        assertEquals(QuickLoginActivity.tempUserInfo.uid, user)
        // The login fragment may already have dropped its dialog, so either no dialog or a hidden
        // one passes.
        assertTrue(fragment.dialog == null || !fragment.dialog!!.isShowing)
        FhyxSDK.getInstance().logout()

        // the register fragment stays in bind-phone mode when its screen is recreated
        user = null
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        FhyxUI.showQuickLoginRegisterDialogFragment(host.get(), Callbacks.register { user = it.uid })
        TestSdk.idle()
        // Recreation rebuilds the host, so the fragment is looked up again in the new activity's
        // manager; bindPhone then checks its title.
        host.recreate()
        TestSdk.idle()
        val recreated = host.get().supportFragmentManager.findFragmentByTag(FhyxUI.TAG_REGISTER) as DialogFragment
        bindPhone(recreated.dialog!!, "13700000005")
        // This part runs no quick login, so tempUserInfo still holds the account from the WeChat
        // flow above.
        assertEquals(QuickLoginActivity.tempUserInfo.uid, user)
    }

    @Test
    fun refusedAnswersAreReported() {
        FhyxUI.showLoginDialog(activity, callback).apply {
            // Each case clicks QQ again on the same dialog: a canceled result, an unknown result
            // code and a response without access_token are all reported as 20007.
            for ((resultCode, response, error) in listOf(
                Triple(Activity.RESULT_CANCELED, null, "20007 用户取消登录"),
                Triple(Activity.RESULT_FIRST_USER, null, "20007 no answer from QQ"),
                Triple(Activity.RESULT_OK, """{"openid":"A1"}""", "20007 QQ登录错误"),
            )) {
                click(R.id.iv_quick_login_qq)
                val quick = quickLoginActivity()
                qqAnswers(quick, resultCode, response)
                // The error is checked with no wait, so it must be set by the time the result has
                // been delivered.
                assertEquals(error, Callbacks.error)
                assertTrue(quick.isFinishing)
            }
            click(R.id.iv_quick_login_wx)
            quickLoginActivity()
            // WeChat refusals use code 20006; weChatAnswers already waited for WXEntryActivity to
            // finish, so the error is set.
            weChatAnswers("wx-1", errCode = BaseResp.ErrCode.ERR_USER_CANCEL)
            assertEquals("20006 用户取消登录", Callbacks.error)
            click(R.id.iv_quick_login_wx)
            quickLoginActivity()
            // A state other than WeChatApi.state is rejected even though the error code says
            // success.
            weChatAnswers("wx-1", state = "forged")
            assertEquals("20006 RandomState校验不一致", Callbacks.error)
            // After all five refusals the login dialog is still open and no session exists.
            assertTrue(isShowing)
        }
        assertFalse(FhyxSDK.getInstance().isLogin())
    }
}
