/*
 * Runs a third-party sign-in on a short-lived screen: onCreate reads the shared mode and either
 * starts a QQ login or sends a WeChat auth request. The QQ result comes back through
 * onActivityResult to one listener. That listener trades the returned token for an SDK login,
 * reports to the shared callback and finishes. The companion's mode and callback must be set
 * before the activity starts.
 */
package com.midazo.fhyxsdk.ui.login

import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.model.FhyxSdkImpl
import app.wechat.WeChatApi
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.callback.LoginCallback
import com.midazo.fhyxsdk.data.UserInfo
import com.midazo.fhyxsdk.exception.ErrorCode
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * 用于处理第三方帐号登录的Activity
 */
class QuickLoginActivity : BaseActivity() {
    /**
     * Lazy, so the MODE_WECHAT_LOGIN path never builds a Tencent instance.
     */
    private val tencent: Tencent by lazy {
        Tencent.createInstance(
            "QQ_APP_ID_PLACEHOLDER",
            applicationContext,
            applicationContext.packageName + ".FhyxSdkFileProvider"
        )
    }
    /**
     * Built once by startQqLogin, and needed by onActivityResult to route the QQ result.
     */
    private lateinit var mQQLoginListener: IUiListener

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener)
    }

    private fun startQqLogin() {
        if (!::mQQLoginListener.isInitialized) {
            mQQLoginListener = object : IUiListener {
                override fun onComplete(response: Any?) {
                    // A non-JSON or empty response is reported as QQ_LOGIN_ERROR and closes the
                    // screen.
                    if (response is JSONObject) {
                        if (response.length() > 0) {
                            try {
                                // A missing access_token key throws JSONException, which is
                                // handled below as QQ_LOGIN_ERROR.
                                val openId = response.getString("access_token")
                                if (openId.isNotEmpty()) {
                                    // The cast throws unless the SDK instance is a FhyxSdkImpl,
                                    // which is where loginByOpenId is found.
                                    (FhyxSDK.getInstance() as FhyxSdkImpl).loginByOpenId(
                                        openId,
                                        object : LoginCallback {
                                            override fun onError(code: Int, message: String) {
                                                callback.onError(code, message)
                                                finish()
                                            }

                                            override fun onLogin(userInfo: UserInfo) {
                                                // Only bound accounts count as a login. An unbound
                                                // one is kept in tempUserInfo and reported as
                                                // NOT_BIND_PHONE_ERROR, whose default message is
                                                // empty because ErrorCode maps no text for it.
                                                if (userInfo.isBind) {
                                                    callback.onLogin(userInfo)
                                                } else {
                                                    tempUserInfo = userInfo
                                                    callback.onError(ErrorCode.NOT_BIND_PHONE_ERROR)
                                                }
                                                finish()
                                            }

                                        },
                                        this@QuickLoginActivity
                                    )

                                }
                            } catch (e: JSONException) {
                                callback.onError(ErrorCode.QQ_LOGIN_ERROR)
                                finish()
                            }

                        } else {
                            callback.onError(ErrorCode.QQ_LOGIN_ERROR)
                            finish()
                        }
                    } else {
                        callback.onError(ErrorCode.QQ_LOGIN_ERROR)
                        finish()
                    }
                }

                override fun onError(error: UiError?) {
                    // A null error gives the message "null", because Kotlin's toString on a null
                    // receiver returns that text.
                    callback.onError(ErrorCode.QQ_LOGIN_ERROR, error?.errorMessage.toString())
                    finish()
                }

                override fun onCancel() {
                    callback.onError(ErrorCode.QQ_LOGIN_ERROR, "用户取消登录")
                    finish()
                }

                override fun onWarning(warning: Int) {
                    callback.onError(ErrorCode.QQ_LOGIN_ERROR, "Warning: $warning")
                    finish()
                }
            }
        }

        // The QQ login screen starts only when the Tencent session is not already valid.
        if (!tencent.isSessionValid) {
            tencent.login(this, "all", mQQLoginListener)
        }
    }

    /**
     * Registers the WeChat API only if it is not registered yet, then sends the auth request.
     */
    private fun startWechatLogin() {
        if (!WeChatApi.isRegistered()) {
            WeChatApi.register(applicationContext)
        }
        WeChatApi.sendAuthRequest()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.midazo.fhyxsdk.R.layout.activity_quick_login)

        activityRef = WeakReference(this)

        if (mode == MODE_QQ_LOGIN) {
            startQqLogin()
        } else if (mode == MODE_WECHAT_LOGIN) {
            startWechatLogin()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, whatever the mode.
        WeChatApi.unregister()
    }

    companion object {
        internal const val MODE_QQ_LOGIN = 0
        internal const val MODE_WECHAT_LOGIN = 1

        /**
         * Read only in onCreate, so it must be set before the activity starts in order to pick the
         * flow.
         */
        internal var mode = MODE_QQ_LOGIN

        internal var activityRef: WeakReference<QuickLoginActivity>? = null

        /**
         * Every QQ outcome calls this, so reading it unset throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var callback: LoginCallback
        /**
         * Set only when a QQ login returns an unbound account; reading it before then throws.
         */
        internal lateinit var tempUserInfo: UserInfo

        fun getQqLoginListener(activity: QuickLoginActivity) = activity.mQQLoginListener

        fun setQqLoginListener(activity: QuickLoginActivity, listener: IUiListener) {
            activity.mQQLoginListener = listener
        }

        /**
         * Lets outside code close the screen. It does nothing once the weak reference is cleared
         * or the activity is already finishing.
         */
        internal fun finishActivity() {
            if (activityRef != null) {
                val activity = activityRef!!.get()
                if (activity != null && !activity.isFinishing) {
                    activity.finish()
                }
            }
        }

    }

}
