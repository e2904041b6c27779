/*
 * The start, doing Unity's part and no more under Robolectric (the Android host): starts the
 * server stand-in and points the SDK at it, makes the activity Unity runs, and calls the bridge as
 * a Unity game does; prints what Unity receives. Run: mvn -q test -Dtest=StartExample
 */
package example

import android.app.Activity
import android.os.Looper
import com.fentevio.sdk.fhyx.FhyxSDKLibrary
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sdkserver.SdkServer

@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val server = SdkServer.startForSdk()
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val fhyx = FhyxSDKLibrary.GetInstance()
        println("GetChannelData: " + fhyx.GetChannelData())
        fhyx.Initialize("10001", "game-key")
        val end = System.currentTimeMillis() + 10_000
        while (UnityPlayer.messages.none { "Initialize" in it } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        fhyx.ShowLoginUI()
        shadowOf(Looper.getMainLooper()).idle()
        println("Login dialog showing: " + ShadowDialog.getLatestDialog()?.isShowing)
        server.stop()
    }
}
