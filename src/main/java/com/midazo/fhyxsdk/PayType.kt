/*
 * The pay types that getOrderPayUrl accepts, sent as paytype.
 */
package com.midazo.fhyxsdk

import androidx.annotation.IntDef

/**
 * 支付方式
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(PayType.ALIPAY, PayType.WECHAT)
annotation class PayType {
    companion object {
        /** 支付宝 */
        const val ALIPAY = 1

        /** 微信 */
        const val WECHAT = 2
    }
}
