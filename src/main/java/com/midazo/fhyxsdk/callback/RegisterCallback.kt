package com.midazo.fhyxsdk.callback

import com.midazo.fhyxsdk.data.UserInfo

/**
 * 注册回调
 */
interface RegisterCallback : BaseErrorCallback {
    /**
     * 注册成功回调
     * @param userInfo 注册成功后的用户信息，包含uid和token
     */
    fun onRegistrationSuccess(userInfo: UserInfo)
}
