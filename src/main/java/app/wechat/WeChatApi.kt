/*
 * Holds one registered WeChat OpenSDK handle and uses it to send login authorization requests and
 * to route incoming intents back to a handler. register must run before sending or handling;
 * otherwise both do nothing.
 */
package app.wechat

import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.security.SecureRandom

internal object WeChatApi {


    private var api: IWXAPI? = null

    /**
     * Fixed once per process and sent as the state of every auth request; for example, a random
     * -42 gives -42FhyxSDK.
     */
    internal val state:String = SecureRandom().nextInt().toString()+"FhyxSDK"

    fun register(context: Context) {
        // Registering again first unregisters and detaches the old handle.
        if (api != null) {
            unregister()
        }
        val iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        iwxapi.registerApp("YOUR_WECHAT_APP_ID")
        api = iwxapi
    }

    fun isRegistered(): Boolean {
        return api != null
    }

    fun sendAuthRequest() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = state
        api?.sendReq(req)
    }

    fun unregister() {
        api?.unregisterApp()
        api?.detach()
        api = null
    }


    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Any? {
        return try {
            api?.handleIntent(intent, handler)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
