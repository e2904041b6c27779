/*
 * What the tests share: one server stand-in for the JVM, the SDK put back to its first state
 * (static state outlives a Robolectric test), and waiting on the main looper while requests run.
 */
package testsupport

import android.app.Activity
import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.fentevio.sdk.fhyx.FhyxSDKLibrary
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.callback.InitializeCallback
import com.midazo.fhyxsdk.data.UserInfo
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer

object TestSdk {
    val server: SdkServer by lazy { SdkServer.startForSdk() }

    val app: Application get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits, running the main looper, until the condition holds (10 s at most). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** Not ready, logged out, no Unity bridge and no Unity messages; the server is started. */
    fun reset() {
        server
        val sdk = FhyxSDK.SdkHolder.INSTANCE
        sdk.setReady(false)
        if (sdk.isLogin() || runCatching { FhyxSDK.getInstance() }.isSuccess) sdk.logout()
        forgetUnity()
        UnityPlayer.messages.clear()
    }

    /** The next FhyxSDKLibrary.GetInstance makes the bridge anew. */
    fun forgetUnity() = FhyxSDKLibrary::class.java.getDeclaredField("Instance").apply { isAccessible = true }.set(null, null)

    /** Resets, then initializes the SDK with the application and waits until it is ready. */
    fun initialize() {
        reset()
        restart()
    }

    /** Initializes the SDK again, as the game's next start does, and waits until it is ready. */
    fun restart() {
        FhyxSDK.SdkHolder.INSTANCE.setReady(false)
        var done = false
        FhyxSDK.initialize(app, "10001", "key", object : InitializeCallback {
            override fun onInitialized() {
                done = true
            }

            override fun onError(code: Int, message: String) = throw AssertionError("$code $message")
        })
        waitFor("initialize") { done }
        assertTrue(FhyxSDK.getInstance().isReady())
    }

    /**
     * Registers a phone through the SDK, binding it to a quick-login account when a token is given
     * (logged out afterwards), and returns its uid.
     */
    fun registerAccount(phone: String, password: String, token: String? = null): String {
        val sdk = FhyxSDK.getInstance()
        var sent = false
        sdk.sendRegisterVerificationCode(phone, Callbacks.code { sent = true })
        waitFor("code") { sent }
        var uid: String? = null
        sdk.register(phone, server.codeFor(phone), password, token, Callbacks.register { uid = it.uid })
        waitFor("register") { uid != null }
        sdk.logout()
        return uid!!
    }

    /** Unity's part: its activity, then the bridge as a game gets it. */
    fun unity(): FhyxSDKLibrary {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return FhyxSDKLibrary.GetInstance().also { idle() }
    }

    /** Waits for the next message to Unity that names the callback type, and returns its JSON. */
    fun unityMessage(type: String): String {
        val prefix = "FhyxObject.CallFromFhyxAndroid: {\"CallbackType\":\"$type\""
        waitFor("Unity's $type message") { UnityPlayer.messages.any { it.startsWith(prefix) } }
        val line = UnityPlayer.messages.first { it.startsWith(prefix) }
        UnityPlayer.messages.remove(line)
        return line.substringAfter(": ")
    }

    /** Logs in through the SDK and returns the user. */
    fun login(phone: String, password: String): UserInfo {
        var user: UserInfo? = null
        FhyxSDK.getInstance().loginByAccount(phone, password, Callbacks.login { user = it })
        waitFor("login") { user != null }
        return user!!
    }
}
