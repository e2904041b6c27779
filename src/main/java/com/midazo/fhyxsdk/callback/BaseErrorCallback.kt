package com.midazo.fhyxsdk.callback

import com.midazo.fhyxsdk.exception.ErrorCode

/**
 * 统一的错误回调接口
 */
interface BaseErrorCallback {
    /**
     * 错误时回调，参数为错误码和错误信息
     *
     *
     * 错误码参见[com.midazo.fhyxsdk.exception.ErrorCode]
     *
     * @param code 错误码
     * @param message 错误信息提示
     */
    fun onError(code: Int, message: String = ErrorCode.getMessage(code))
}
