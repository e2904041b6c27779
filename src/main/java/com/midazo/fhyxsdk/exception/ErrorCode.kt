/*
 * Defines the SDK's numeric error codes and maps most of them to Chinese messages, which
 * BaseErrorCallback.onError uses as its default text when a caller passes only a code. Codes from
 * 90000 up are general failures, and those from 10000 and 20000 up are input and login problems.
 */
package com.midazo.fhyxsdk.exception

import java.util.HashMap

object ErrorCode {
    /**
     * 网络连接错误
     */
    const val NETWORK_ERROR = 90000

    /**
     * 数据错误
     */
    const val DATA_ERROR = 90001

    /**
     * 服务器错误
     */
    const val SERVER_ERROR = 90002

    /**
     * 参数错误
     */
    const val PARAMETER_ERROR = 90003

    /**
     * 用户未登录
     */
    const val NOT_LOGIN_ERROR = 90004

    /**
     * SDK配置未初始化
     */
    const val NOT_READY_ERROR = 90005

    /**
     * 充值错误
     */
    const val PAY_ERROR = 90006

    /**
     * 未绑定手机
     */
    const val NOT_BIND_PHONE_ERROR = 90007

    /**
     * 未知错误
     */
    const val UNKNOWN_ERROR = 99999

    /**
     * 用户名或密码为空
     */
    const val INVALID_USERNAME_OR_PASSWORD = 10000

    /**
     * 无效的手机号
     */
    const val INVALID_PHONE_NUMBER = 20000

    /**
     * 无效的验证码
     */
    const val INVALID_VERIFICATION_CODE = 20001

    /**
     * 无效的密码
     */
    const val INVALID_PASSWORD = 20002

    /**
     * 两次密码输入不一致
     */
    const val INVALID_PASSWORD_VERIFY = 20003

    /**
     * 已登录帐号
     */
    const val ALREADY_LOGGED_IN = 20004

    /**
     * 请下载安装最新版微信
     */
    const val WECHAT_NOT_INSTALL = 20005

    /**
     * 微信登录错误
     */
    const val WECHAT_LOGIN_ERROR = 20006

    /**
     * QQ登录错误
     */
    const val QQ_LOGIN_ERROR = 20007

    /**
     * Filled once by the init block on first access to ErrorCode and only read after that;
     * SERVER_ERROR, PAY_ERROR, NOT_BIND_PHONE_ERROR and UNKNOWN_ERROR get no entry.
     */
    private val messages: HashMap<Int, String> = HashMap()

    init {
        messages[NETWORK_ERROR] = "网络连接错误"
        messages[DATA_ERROR] = "数据错误"
        messages[PARAMETER_ERROR] = "方法参数错误, 请检查"
        messages[NOT_LOGIN_ERROR] = "用户未登录"
        messages[NOT_READY_ERROR] = "SDK配置未初始化"
        messages[INVALID_USERNAME_OR_PASSWORD] = "用户名或密码为空"
        messages[INVALID_PASSWORD] = "无效的密码"
        messages[INVALID_PHONE_NUMBER] = "无效的手机号"
        messages[INVALID_VERIFICATION_CODE] = "无效的验证码"
        messages[INVALID_PASSWORD_VERIFY] = "两次密码输入不一致"
        messages[ALREADY_LOGGED_IN] = "已登录帐号"
        messages[WECHAT_NOT_INSTALL] = "请下载安装最新版微信"
        messages[WECHAT_LOGIN_ERROR] = "微信登录错误"
        messages[QQ_LOGIN_ERROR] = "QQ登录错误"
    }

    /**
     * Lets Java callers write ErrorCode.getMessage(code) without going through INSTANCE.
     */
    @JvmStatic
    fun getMessage(code: Int): String {
        // Codes with no entry return an empty string instead of null; for example,
        // getMessage(90002) gives "".
        return messages[code] ?: ""
    }
}
