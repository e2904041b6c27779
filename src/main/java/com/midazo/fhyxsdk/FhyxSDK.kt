/*
 * Defines the public SDK surface: account login and registration, real-name identity binding,
 * order creation and payment. Each operation reports through a callback and runs on a coroutine
 * scope the caller supplies, which defaults to GlobalScope. One shared object, an FhyxSdkImpl held
 * by SdkHolder, serves every caller. initialize passes the context to that object's initSdk, which
 * stores it in the companion, and getInstance refuses to return the object until that has
 * happened, so initialize must be called first. In this base class each operation has an empty
 * body or returns a constant, so callers see the behaviour of the class held in SdkHolder.
 */
package com.midazo.fhyxsdk

import app.startup.SdkInitializer
import app.model.FhyxSdkImpl
import app.model.AccountInfo
import android.app.Application
import android.content.Context
import com.midazo.fhyxsdk.callback.BindIdentityCallback
import com.midazo.fhyxsdk.callback.GetPayUrlCallback
import com.midazo.fhyxsdk.callback.InitializeCallback
import com.midazo.fhyxsdk.callback.LoginCallback
import com.midazo.fhyxsdk.callback.OrderCallback
import com.midazo.fhyxsdk.callback.PayCallback
import com.midazo.fhyxsdk.callback.PersonalIdStatusCallback
import com.midazo.fhyxsdk.callback.RegisterCallback
import com.midazo.fhyxsdk.callback.VerificationCodeCallback
import com.midazo.fhyxsdk.data.UserInfo
import com.midazo.fhyxsdk.exception.UninitializedException
import java.math.BigDecimal
import kotlin.jvm.JvmName
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

/**
 * SDK接口抽象类，实现类：[FhyxSdkImpl]
 */
@Suppress("unused")
abstract class FhyxSDK {
    /**
     * Only code inside this module can change it, and nothing in this class sets it, so it stays
     * false unless the held object's class does.
     */
    private var ready = false
    fun isReady() = ready
    internal fun setReady(ready: Boolean) {
        this.ready = ready
    }

    // 用户信息
    val options = AccountInfo()

    /**
     * Keeps the one stored Context; its setter is private, so only initSdk assigns it.
     */
    internal companion object {
        @get:JvmName("getContext")
        lateinit var context: Context
            private set


        @JvmStatic
        fun getInstance(): FhyxSDK {
            // The check uses the stored Context rather than isReady. The object is therefore
            // returned as soon as initSdk has stored a context, even before any readiness is
            // reported.
            if (!::context.isInitialized) {
                throw UninitializedException()
            }
            // Returns the shared object rather than a new one, so every caller sees the same
            // state, such as options and isReady.
            return SdkHolder.INSTANCE
        }

        /**
         * SDK初始化
         * @param appContext [Context] 应用环境，建议为当前应用的Application
         * @param appId [String] 游戏AppId
         * @param appKey [String] 游戏AppKey
         * @param callback [InitializeCallback] 回调接口
         */
        @JvmStatic
        fun initialize(
            appContext: Context,
            appId: String,
            appKey: String,
            callback: InitializeCallback
        ) {
            // Touching SdkHolder here creates the FhyxSdkImpl on first use; calling initialize
            // again reruns initSdk and replaces the stored context.
            SdkHolder.INSTANCE.initSdk(appContext, appId, appKey, callback)
        }
    }

    /**
     * A Kotlin object is created on first access, so INSTANCE is built once and is the same object
     * that getInstance returns and initialize uses.
     */
    object SdkHolder {
        // 实现类
        val INSTANCE: FhyxSDK = FhyxSdkImpl()
    }


    /**
     * SDK初始化
     * @param appContext [Context] 应用环境，建议为当前应用的Application
     * @param appId [String] 游戏AppId
     * @param appKey [String] 游戏AppKey
     * @param callback [InitializeCallback] 回调接口
     */
    open fun initSdk(
        appContext: Context,
        appId: String,
        appKey: String,
        callback: InitializeCallback
    ) {
        // Stored before anything else, so getInstance succeeds from this point even if a later
        // step throws.
        Companion.context = appContext
        // SdkInitializer runs only for an Application; an Activity or other Context is still
        // stored but skips it.
        if (appContext is Application) {
            SdkInitializer.initialize(appContext)
        }
    }

    /**
     * 获取SDK配置
     * @param callback [InitializeCallback] 回调接口
     */
    open fun getConfig(callback: InitializeCallback) {}

    /**
     * 当前是否已经登录
     */
    open fun isLogin() = false

    /**
     * 获取当前已登录的账号信息
     * @return [UserInfo] 如果未登录则返回null
     */
    open fun getUserInfo(): UserInfo? = null

    /**
     * 账号密码登录
     * @param username [String] 账号
     * @param password [String] 密码
     * @param callback [LoginCallback] 回调接口
     * @param scope [CoroutineScope] 协程作用域
     */
    @JvmOverloads
    open fun loginByAccount(
        username: String,
        password: String,
        callback: LoginCallback,
        scope: CoroutineScope = GlobalScope
    ) {
    }

    /**
     * 发送注册验证码
     * @param phone [String] 账号
     * @param callback [VerificationCodeCallback] 回调接口
     * @param scope [CoroutineScope] 协程作用域
     */
    @JvmOverloads
    open fun sendRegisterVerificationCode(
        phone: String,
        callback: VerificationCodeCallback,
        scope: CoroutineScope = GlobalScope
    ) {
    }

    /**
     * 注册用户
     * @param phone [String] 手机号
     * @param code [String] 验证码
     * @param password [String] 密码
     * @param token [String?] 可为空
     * @param callback [RegisterCallback] 回调接口
     * @param scope [CoroutineScope] 协程作用域
     */
    @JvmOverloads
    open fun register(
        phone: String, code: String, password: String,
        token: String? = null, callback: RegisterCallback,
        scope: CoroutineScope = GlobalScope
    ) {
    }


    /**
     * 拉起第三方登录
     * @param type [Int] 第三方登录类型
     * @param callback [LoginCallback] 回调接口
     */
    open fun loginByThirdParty(
        type: Int,
        callback: LoginCallback
    ) {
    }

    /**
     * 登出当前账号
     */
    open fun logout(): Boolean {
        // Returns false in this base class, as isLogin does, so callers get true only from an
        // override.
        return false
    }

    /**
     * 获取个人身份信息认证状态
     * @param callback [PersonalIdStatusCallback] 回调接口
     */
    @JvmOverloads
    open fun getPersonalIdStatus(
        callback: PersonalIdStatusCallback,
        scope: CoroutineScope = GlobalScope
    ) {
    }

    /**
     * 绑定个人身份信息
     * @param realName [String] 真实姓名
     * @param idNumber [String] 身份证号
     * @param callback [BindIdentityCallback] 回调接口
     * @param scope [CoroutineScope] 协程作用域
     */
    @JvmOverloads
    open fun bindingPersonalIdentity(
        realName: String, idNumber: String,
        callback: BindIdentityCallback,
        scope: CoroutineScope = GlobalScope
    ) {
    }


    /**
     * 生成（订单）
     * @param orderId [String] 订单id
     * @param productId [String] 产品id
     * @param name [String] 商品名称
     * @param price [BigDecimal] 订单金额
     * @param notifyUrl [String] 订单回调地址
     * @param sign [String] 验签校验值
     * @param callback [OrderCallback] 回调接口
     * @param scope [CoroutineScope] 协程作用域
     */
    @JvmOverloads
    open fun createOrder(
        orderId: String,
        productId: String,
        name: String,
        price: BigDecimal,
        notifyUrl: String,
        sign: String,
        callback: OrderCallback,
        scope: CoroutineScope = GlobalScope
    ) {
    }

    /**
     * 获取订单的h5支付地址
     * @param authKey [String] 授权码
     * @param type 支付方式，见[PayType]
     * @param callback [GetPayUrlCallback] 回调接口
     * @param scope [CoroutineScope] 协程作用域
     */
    @JvmOverloads
    open fun getOrderPayUrl(
        authKey: String, @PayType type: Int,
        callback: GetPayUrlCallback,
        scope: CoroutineScope = GlobalScope
    ) {
    }

    /**
     * 拉起支付
     * @param payUrl [String] h5支付地址
     * @param wxCallbackUrl [String] 微信支付回调地址
     * @param callback [PayCallback] 回调接口
     */
    open fun pay(payUrl: String, wxCallbackUrl: String, callback: PayCallback) {
    }


}
