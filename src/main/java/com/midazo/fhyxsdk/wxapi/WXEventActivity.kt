/*
 * Receives WeChat OpenSDK callbacks and turns a login authorization into an SDK login.
 * WeChatApi.handleIntent, called from onCreate and onNewIntent, dispatches the intent to onResp,
 * which handles only SendAuth responses. A successful response whose state matches WeChatApi.state
 * has its code passed to loginByOpenId together with this activity's main-thread scope, which is
 * cancelled in onDestroy. Each of these outcomes reports through QuickLoginActivity.callback and
 * closes both this activity and the login screen.
 */
package com.midazo.fhyxsdk.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.model.FhyxSdkImpl
import app.wechat.WeChatApi
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.callback.LoginCallback
import com.midazo.fhyxsdk.data.UserInfo
import com.midazo.fhyxsdk.exception.ErrorCode
import com.midazo.fhyxsdk.ui.login.QuickLoginActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus

open class WXEventActivity: Activity(), IWXAPIEventHandler {
    /**
     * Passed to loginByOpenId and cancelled in onDestroy, so the login request is bound to this
     * activity's lifetime.
     */
    private val coroutineScope = MainScope() + CoroutineName(javaClass.simpleName)

    private fun handleAuthResp(resp: BaseResp) {
        // Any non-OK code fails the login. When errStr is null, the fallback message means the
        // user cancelled login.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            QuickLoginActivity.callback.onError(ErrorCode.WECHAT_LOGIN_ERROR, resp.errStr ?: "用户取消登录")
            finish()
            QuickLoginActivity.finishActivity()
            return
        }

        // The cast holds because onResp routes only COMMAND_SENDAUTH responses here.
        resp as SendAuth.Resp
        // Rejects a response whose state differs from the one stored in WeChatApi.state before its
        // code is used.
        if (WeChatApi.state != resp.state) {
            QuickLoginActivity.callback.onError(ErrorCode.WECHAT_LOGIN_ERROR, "RandomState校验不一致")
            finish()
            QuickLoginActivity.finishActivity()
            return
        }

        (FhyxSDK.getInstance() as FhyxSdkImpl).loginByOpenId(resp.code, object: LoginCallback {
            override fun onLogin(userInfo: UserInfo) {
                // An unbound account is stored in tempUserInfo and reported as
                // NOT_BIND_PHONE_ERROR, so the caller can continue from that user.
                if (userInfo.isBind) {
                    QuickLoginActivity.callback.onLogin(userInfo)
                } else {
                    QuickLoginActivity.tempUserInfo = userInfo
                    QuickLoginActivity.callback.onError(ErrorCode.NOT_BIND_PHONE_ERROR)
                }

                finish()
                QuickLoginActivity.finishActivity()
            }

            override fun onError(code: Int, message: String) {
                QuickLoginActivity.callback.onError(code, message)

                finish()
                QuickLoginActivity.finishActivity()
            }

        }, coroutineScope)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WeChatApi.handleIntent(intent, this)
    }

    override fun onDestroy() {
        super.onDestroy()

        coroutineScope.cancel()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls return this one.
        setIntent(intent)

        WeChatApi.handleIntent(intent, this)
    }

    /**
     * Requests sent by WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {

    }

    /**
     * Response types other than SENDAUTH do nothing and leave this activity open.
     */
    override fun onResp(resp: BaseResp) {
        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> handleAuthResp(resp)
        }
    }
}
