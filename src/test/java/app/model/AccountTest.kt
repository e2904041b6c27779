/*
 * The SDK API's jobs against the server stand-in, through the Unity bridge where Unity has a
 * call: initialize, account login, registration, session, real name, order and pay URL, config.
 */
package app.model

import android.content.Context
import app.util.PrefsBinder
import app.util.SignUtils
import com.fentevio.sdk.fhyx.FhyxSDKLibrary
import com.sun.net.httpserver.HttpServer
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.PayType
import com.midazo.fhyxsdk.callback.BindIdentityCallback
import com.midazo.fhyxsdk.callback.GetPayUrlCallback
import com.midazo.fhyxsdk.callback.InitializeCallback
import com.midazo.fhyxsdk.callback.OrderCallback
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.Period
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Callbacks
import testsupport.TestSdk
import testsupport.TestSdk.app
import testsupport.TestSdk.server
import testsupport.TestSdk.unityMessage
import testsupport.TestSdk.waitFor

/**
 * Exercises the SDK's account jobs against the test server that TestSdk runs: initialization,
 * account login errors, code-based registration, session persistence across restarts, real-name
 * status, order creation and pay URLs, config reload and signing. Results come back through
 * callbacks that either set local flags polled with waitFor or write "code message" into the
 * shared Callbacks.error, which waitForError reads and clears. Unity calls go through
 * TestSdk.unity(), and their replies are read back as JSON strings with unityMessage. Most tests
 * start from TestSdk.initialize(); the two that start uninitialized call TestSdk.reset() instead.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Before
    fun setUp() {
        // Callbacks.error is static and shared with other test classes; a leftover value would
        // satisfy waitForError at once.
        Callbacks.error = null
    }

    /**
     * The SDK keeps its session in this preferences file; the tests read and overwrite its "token"
     * key directly.
     */
    private fun prefs() = app.getSharedPreferences("sp_userInfo", Context.MODE_PRIVATE)

    private fun waitForError(): String {
        waitFor("an error") { Callbacks.error != null }
        // Clearing after the read makes the next waitForError wait for a new error, so two
        // identical errors in a row are still seen separately.
        return Callbacks.error!!.also { Callbacks.error = null }
    }

    @Test
    fun initializeReportsToUnity() {
        // Starts uninitialized so both Initialize's success and its failure message can be
        // observed.
        TestSdk.reset()
        val unity = TestSdk.unity()
        assertEquals("fhyx", unity.GetChannelData())
        unity.Initialize("10001", "key")
        // Unity receives one JSON message per callback type; unityMessage reads the latest one for
        // "Initialize".
        assertEquals("""{"CallbackType":"Initialize","Cancel":false,"Success":true,"Msg":""}""", unityMessage("Initialize"))
        assertTrue(FhyxSDK.getInstance().isReady())

        // Clears the ready flag so the earlier success cannot mask the empty-appid failure.
        FhyxSDK.getInstance().setReady(false)
        unity.Initialize("", "key")
        assertEquals("""{"CallbackType":"Initialize","Cancel":false,"Success":false,"Msg":"appid不能为空"}""", unityMessage("Initialize"))
        assertFalse(FhyxSDK.getInstance().isReady())
    }

    @Test
    fun accountLogin() {
        TestSdk.reset()
        // Before initialization, login through the holder instance is refused with 90005.
        FhyxSDK.SdkHolder.INSTANCE.loginByAccount("13800000001", "pw", Callbacks.login {})
        assertEquals("90005 SDK配置未初始化", waitForError())

        TestSdk.initialize()
        val uid = TestSdk.registerAccount("13800000001", "secret")
        val sdk = FhyxSDK.getInstance()
        // A single space counts as an empty username and gives 10000.
        sdk.loginByAccount(" ", "secret", Callbacks.login {})
        assertEquals("10000 用户名或密码为空", waitForError())
        sdk.loginByAccount("13800000001", "wrong", Callbacks.login {})
        // A wrong password gives 90002 and leaves the session logged out.
        assertEquals("90002 账号或密码错误", waitForError())
        assertFalse(sdk.isLogin())

        val user = TestSdk.login("13800000001", "secret")
        assertEquals(uid, user.uid)
        assertTrue(sdk.isLogin())
        // Login stores the token in sp_userInfo, which sessionThroughUnity relies on across
        // restarts.
        assertEquals(user.token, prefs().getString("token", null))
        sdk.loginByAccount("13800000001", "secret", Callbacks.login {})
        // A second login while one is active is refused with 20004 instead of replacing the
        // session.
        assertEquals("20004 已登录帐号", waitForError())
    }

    @Test
    fun registration() {
        TestSdk.initialize()
        val sdk = FhyxSDK.getInstance()
        var sent = false
        sdk.sendRegisterVerificationCode("13800000002", Callbacks.code { sent = true })
        waitFor("code") { sent }
        // The server records the last code sent per phone; the test reads it there instead of
        // receiving a message.
        val code = server.codeFor("13800000002")
        assertNotNull(code)

        // Picks a code sure to differ from the issued one, whatever that was, so the wrong-code
        // path is always taken.
        sdk.register("13800000002", if (code == "000000") "111111" else "000000", "pw", null, Callbacks.register {})
        assertEquals("90002 验证码错误", waitForError())
        sdk.register("13800000002", "", "pw", null, Callbacks.register {})
        // An empty code gives 20001, a different error from a wrong code.
        assertEquals("20001 无效的验证码", waitForError())

        var registered: String? = null
        sdk.register("13800000002", code, "pw", null, Callbacks.register { registered = it.uid })
        waitFor("register") { registered != null }
        // Successful registration also logs the user in.
        assertTrue(sdk.isLogin())
        assertEquals(registered, sdk.getUserInfo()!!.uid)
    }

    @Test
    fun sessionThroughUnity() {
        TestSdk.initialize()
        TestSdk.registerAccount("13800000003", "pw")
        val unity = TestSdk.unity()
        assertFalse(unity.IsLogin())
        // Logged out, GetUserInfo returns an empty string, not JSON.
        assertEquals("", unity.GetUserInfo())
        val user = TestSdk.login("13800000003", "pw")
        assertTrue(unity.IsLogin())
        // isBind is true for an account registered with a phone.
        assertEquals("""{"uid":"${user.uid}","token":"${user.token}","isBind":true}""", unity.GetUserInfo())
        // right after the first GetInstance, before its fragment is created
        TestSdk.forgetUnity()
        // The fresh bridge instance must report the same session as the old one.
        assertEquals(unity.GetUserInfo(), FhyxSDKLibrary.GetInstance().GetUserInfo())

        // the next start checks the stored session with checktoken and keeps it
        TestSdk.restart()
        assertTrue(unity.IsLogin())
        // The restored session keeps the same uid, not just a login flag.
        assertEquals(user.uid, FhyxSDK.getInstance().getUserInfo()!!.uid)

        // a token that the server refuses logs out
        prefs().edit().putString("token", "expired").commit()
        TestSdk.restart()
        assertFalse(unity.IsLogin())
        // A refused token is removed from storage as well as from the in-memory session.
        assertNull(prefs().getString("token", null))

        TestSdk.login("13800000003", "pw")
        // Logout returns true only when there was a session to end; the second call returns false.
        assertTrue(unity.Logout())
        assertFalse(unity.IsLogin())
        assertFalse(unity.Logout())

        // stored numbers and flags are read into boxed fields as into plain ones
        class Stored(var count: Int? = null, var total: Long? = null, var on: Boolean? = null)
        prefs().edit().putInt("count", 3).putLong("total", 4L).putBoolean("on", true).commit()
        // readFromPreferences fills the fields matching the keys written above; the test covers
        // the boxed types Int?, Long? and Boolean?.
        val stored = Stored().also { PrefsBinder.readFromPreferences(prefs(), it) }
        assertEquals(listOf(3, 4L, true), listOf(stored.count, stored.total, stored.on))
    }

    @Test
    fun realNameThroughUnity() {
        TestSdk.initialize()
        TestSdk.registerAccount("13800000004", "pw")
        val unity = TestSdk.unity()
        unity.GetPersonalIDStatus()
        // Before login the status request fails with a message instead of a status payload.
        assertEquals("""{"CallbackType":"GetPersonalIDStatus","Cancel":false,"Success":false,"Msg":"用户未登录"}""",
            unityMessage("GetPersonalIDStatus"))
        TestSdk.login("13800000004", "pw")
        unity.GetPersonalIDStatus()
        // The status is JSON escaped inside the Msg string, hence the backslashed quotes; an
        // unverified user reports age 0.
        assertTrue(unityMessage("GetPersonalIDStatus").contains("""{\"IsCheck\":false,\"Age\":0}"""))

        var bound = false
        FhyxSDK.getInstance().bindingPersonalIdentity("张三", "110101199001011234", object : BindIdentityCallback {
            override fun onSuccess() {
                bound = true
            }

            // onError throws an AssertionError rather than setting the flag, so a refusal never
            // counts as a bind.
            override fun onError(code: Int, message: String) = throw AssertionError(message)
        })
        waitFor("bind") { bound }
        unity.GetPersonalIDStatus()
        // Whole years between LocalDate.of(1990, 1, 1) and today, so the expected age stays right
        // as the current date moves.
        val age = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).years
        assertTrue(unityMessage("GetPersonalIDStatus").contains("""{\"IsCheck\":true,\"Age\":$age}"""))
    }

    @Test
    fun orderAndPayUrl() {
        TestSdk.initialize()
        val sdk = FhyxSDK.getInstance()
        var authKey: String? = null
        val order = object : OrderCallback {
            override fun onOrderCreated(key: String) {
                authKey = key
            }

            override fun onError(code: Int, message: String) {
                Callbacks.error = "$code $message"
            }
        }
        sdk.createOrder("o1", "p1", "Gem", BigDecimal("6"), "http://notify", "sign", order)
        // Without a login the order is refused with 90004 and no auth key is issued.
        assertEquals("90004 用户未登录", waitForError())

        TestSdk.registerAccount("13800000005", "pw")
        TestSdk.login("13800000005", "pw")
        sdk.createOrder("o1", "p1", "Gem", BigDecimal("6"), "http://notify", "sign", order)
        // The auth key the server returns identifies the order in the pay URL request.
        waitFor("order") { authKey != null }

        var urls: Pair<String, String>? = null
        val payUrl = object : GetPayUrlCallback {
            override fun onGetUrl(payUrl: String, wxCallbackUrl: String) {
                urls = payUrl to wxCallbackUrl
            }

            override fun onError(code: Int, message: String) {
                Callbacks.error = "$code $message"
            }
        }
        sdk.getOrderPayUrl(authKey!!, PayType.WECHAT, payUrl)
        waitFor("pay url") { urls != null }
        // WECHAT gives paytype=2 on the cashier URL; the second URL is the result page for the
        // same key.
        assertEquals(server.baseUrl() + "cashier/$authKey?paytype=2", urls!!.first)
        assertEquals(server.baseUrl() + "payresult/$authKey", urls!!.second)
        sdk.getOrderPayUrl("unknown", PayType.ALIPAY, payUrl)
        // An unknown auth key is refused with 90002.
        assertEquals("90002 订单不存在", waitForError())
    }

    @Test
    fun getConfigReloadsTheConfig() {
        TestSdk.initialize()
        val sdk = FhyxSDK.getInstance()
        // Blanking packageName makes a successful reload visible as the value coming back.
        sdk.options.packageName = ""
        var done = false
        sdk.getConfig(object : InitializeCallback {
            override fun onInitialized() {
                done = true
            }

            override fun onError(code: Int, message: String) = throw AssertionError(message)
        })
        waitFor("config") { done }
        // Both values come from the server's config for app 10001.
        assertEquals("game_10001", sdk.options.packageName)
        assertEquals("wx10001", sdk.options.wechatAppId)

        // an answer whose body is cut short is a network error
        val cut = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        cut.createContext("/") { exchange ->
            exchange.requestBody.readAllBytes()
            // Declares 100 body bytes but writes fewer and closes, so the client reads a truncated
            // body.
            exchange.sendResponseHeaders(200, 100)
            exchange.responseBody.apply { write("{\"status\"".toByteArray()); flush() }
            exchange.close()
        }
        cut.start()
        // The SDK takes its base URL from this property; the finally block restores the test
        // server's URL even if the assertion fails, so later tests are unaffected.
        System.setProperty("fhyx.sdk.baseUrl", "http://127.0.0.1:${cut.address.port}/")
        try {
            sdk.getConfig(object : InitializeCallback {
                override fun onInitialized() = throw AssertionError("no config was sent")

                override fun onError(code: Int, message: String) {
                    Callbacks.error = "$code $message"
                }
            })
            // A truncated body is reported as error 90000, not as a success or a parse error.
            assertEquals("90000 网络连接错误", waitForError())
        } finally {
            System.setProperty("fhyx.sdk.baseUrl", server.baseUrl())
            cut.stop(0)
        }
    }

    @Test
    fun signatureIsLowercaseHexMd5() {
        // Signatures are MD5 digests in lowercase hex; the second case checks non-ASCII input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SignUtils.sign("abc"))
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", SignUtils.sign("中文"))
    }
}
