package com.midazo.fhyxsdk.callback

import com.midazo.fhyxsdk.data.UserInfo

/**
 * 登录回调
 */
interface LoginCallback : BaseErrorCallback {
    /**
     * 登录成功回调
     * @param userInfo 用户信息
     */
    fun onLogin(userInfo: UserInfo)
}
