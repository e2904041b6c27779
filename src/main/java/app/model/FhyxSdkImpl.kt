/*
 * Implements the FhyxSDK account, real-name, order and payment calls against a signed HTTP API,
 * and launches Activities for quick login and payment. Every network call follows one pattern:
 * check readiness and login state, then build a form map with a seconds timestamp and a signature
 * from SignUtils.sign over a dash-joined key-value string, POST it on Dispatchers.IO, and pass the
 * response to parseApiResponse on the main thread, which reads its body on Dispatchers.IO. initSdk
 * must run first: it restores a stored user, and loadAppConfig fills options.packageName and the
 * app ids that later signatures use, then marks the SDK ready, going through verifySession first
 * when a user was restored. The logged-in user lives in the companion's mUserInfo, which all
 * instances share; login, initSdk and logout keep it in step with the sp_userInfo preferences. A
 * purchase runs createOrder, then getOrderPayUrl with the returned auth key, then pay with the two
 * URLs it yields.
 */
package app.model

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.util.HttpClient
import app.util.PrefsBinder
import app.util.SignUtils
import app.util.ToastUtils
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.callback.BaseErrorCallback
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
import com.midazo.fhyxsdk.exception.ErrorCode
import com.midazo.fhyxsdk.exception.UninitializedException
import com.midazo.fhyxsdk.ui.login.QuickLoginActivity
import com.midazo.fhyxsdk.ui.pay.PayActivity
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URLEncoder
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Response
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

/**
 * isReady, setReady, options and context come from the FhyxSDK base; readiness is switched on only
 * from loadAppConfig or verifySession, and most public calls below check it first.
 */
class FhyxSdkImpl : FhyxSDK() {

    /**
     * Handle of the latest config request started by loadAppConfig, kept so that a repeated
     * initSdk before readiness cancels the earlier request instead of letting two requests call
     * back.
     */
    private var initJob: Job? = null

    /** 实名认证 */
    override fun bindingPersonalIdentity(
        realName: String,
        idNumber: String,
        callback: BindIdentityCallback,
        scope: CoroutineScope
    ) {
        // Both guards run synchronously, before any coroutine, so an unready SDK or a missing
        // login is reported at once with 90005 or 90004 and no request is made; the other request
        // methods repeat this order.
        if (!isReady()) {
            callback.onError(ErrorCode.NOT_READY_ERROR)
            return
        }
        if (!isLogin()) {
            callback.onError(ErrorCode.NOT_LOGIN_ERROR)
            return
        }
        // The coroutine runs on the main thread, so every callback below fires there; only the
        // HTTP call itself moves to Dispatchers.IO.
        scope.launch(Dispatchers.Main) {
            // Seconds, not milliseconds: 12_345_678 ms becomes 12345. The same value goes into
            // both the signed string and the time parameter, so it is captured once.
            val time = System.currentTimeMillis() / 1000
            // The signed string joins each key and value with dashes in a fixed order and appends
            // SIGN_SECRET with no separator, e.g.
            // realname-A-privateid-B-package-P-token-T-time-12345 followed by the secret; the
            // signature covers exactly these values and this formatting.
            @Suppress("SpellCheckingInspection")
            val sign =
                SignUtils.sign("realname-$realName-privateid-$idNumber-package-${options.packageName}-token-${mUserInfo.token}-time-${time}$SIGN_SECRET")
            val requestParams = HashMap<String, String>()
            requestParams["realname"] = realName
            requestParams["privateid"] = idNumber
            requestParams["token"] = mUserInfo.token
            requestParams["package"] = options.packageName
            requestParams["time"] = time.toString()
            requestParams["signature"] = sign
            // An IOException from the POST becomes a null response, which parseApiResponse then
            // reports as 90000; other exceptions are not caught here.
            val response = withContext(Dispatchers.IO) {
                try {
                    HttpClient.getInstance()
                        .executePost("${BASE_URL}validPrivate", requestParams)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            // If the caller's scope was cancelled during the request, no callback fires at all.
            if (!isActive) {
                return@launch
            }
            // parseApiResponse has already called onError for a missing body, bad JSON or a status
            // other than 1; only a successful object reaches onSuccess, and its contents are not
            // read.
            parseApiResponse(response, callback)?.let {
                callback.onSuccess()
            }
        }
    }

    /** 创建订单 */
    override fun createOrder(
        orderId: String,
        productId: String,
        name: String,
        price: BigDecimal,
        notifyUrl: String,
        sign: String,
        callback: OrderCallback,
        scope: CoroutineScope
    ) {
        if (!isReady()) {
            callback.onError(ErrorCode.NOT_READY_ERROR)
            return
        }
        if (!isLogin()) {
            callback.onError(ErrorCode.NOT_LOGIN_ERROR)
            return
        }
        scope.launch(Dispatchers.Main) {
            val time = System.currentTimeMillis() / 1000
            // setScale(2) pads to two decimals, so 9.9 becomes 9.90, and rounds half up, so a
            // price such as 1.005 becomes 1.01, as the pay dialogs show it.
            val priceString = price.setScale(2, RoundingMode.HALF_UP).toString()
            // The computed signature goes under signature, while the caller's own sign is sent
            // unchanged under sign; notifyurl and that caller sign are not part of this signed
            // string.
            @Suppress("SpellCheckingInspection")
            val signature =
                SignUtils.sign("orderid-$orderId-name-$name-pid-$productId-amount-$priceString-plat-2-package-${options.packageName}-token-${mUserInfo.token}-time-${time}$SIGN_SECRET")
            val requestParams = HashMap<String, String>()
            requestParams["orderid"] = orderId
            requestParams["pid"] = productId
            requestParams["name"] = name
            requestParams["amount"] = priceString
            requestParams["time"] = time.toString()
            // plat is always the literal 2, both in the map and in the signed string, as in the
            // other signed calls that send it.
            requestParams["plat"] = "2"
            requestParams["package"] = options.packageName
            requestParams["token"] = mUserInfo.token
            requestParams["signature"] = signature
            requestParams["notifyurl"] = notifyUrl
            requestParams["sign"] = sign
            val response = withContext(Dispatchers.IO) {
                try {
                    HttpClient.getInstance()
                        .executePost("${BASE_URL}createform", requestParams)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            if (!isActive) {
                return@launch
            }
            // The auth key sits at data.authkey and is the value getOrderPayUrl takes; a success
            // response without it is reported as 90001.
            parseApiResponse(response, callback)?.let {
                try {
                    callback.onOrderCreated(it.getJSONObject("data").getString("authkey"))
                } catch (e: JSONException) {
                    callback.onError(ErrorCode.DATA_ERROR)
                }
            }
        }
    }

    /** 获取订单支付链接 */
    override fun getOrderPayUrl(
        authKey: String, type: Int, callback: GetPayUrlCallback, scope: CoroutineScope
    ) {
        // Unlike createOrder, only readiness is checked here, yet the current mUserInfo token is
        // still read and signed.
        if (!isReady()) {
            callback.onError(ErrorCode.NOT_READY_ERROR)
            return
        }
        scope.launch(Dispatchers.Main) {
            val time = System.currentTimeMillis() / 1000
            @Suppress("SpellCheckingInspection")
            val sign =
                SignUtils.sign("authkey-$authKey-paytype-$type-package-${options.packageName}-token-${mUserInfo.token}-time-${time}$SIGN_SECRET")
            val requestParams = HashMap<String, String>()
            requestParams["authkey"] = authKey
            // type is sent as its decimal string, matching the paytype part of the signature.
            requestParams["paytype"] = type.toString()
            requestParams["token"] = mUserInfo.token
            requestParams["package"] = options.packageName
            requestParams["time"] = time.toString()
            requestParams["signature"] = sign
            val response = withContext(Dispatchers.IO) {
                try {
                    HttpClient.getInstance()
                        .executePost("${BASE_URL}gamepay", requestParams)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            if (!isActive) {
                return@launch
            }
            parseApiResponse(response, callback)?.let {
                try {
                    // payurl and callbackurl are read from the top level of the response, not from
                    // data; they are the two URLs pay takes.
                    callback.onGetUrl(it.getString("payurl"), it.getString("callbackurl"))
                } catch (e: JSONException) {
                    callback.onError(ErrorCode.DATA_ERROR)
                }
            }
        }
    }

    /** 获取实名状态 */
    override fun getPersonalIdStatus(callback: PersonalIdStatusCallback, scope: CoroutineScope) {
        if (!isReady()) {
            callback.onError(ErrorCode.NOT_READY_ERROR)
            return
        }
        if (!isLogin()) {
            callback.onError(ErrorCode.NOT_LOGIN_ERROR)
            return
        }
        scope.launch(Dispatchers.Main) {
            val time = System.currentTimeMillis() / 1000
            @Suppress("SpellCheckingInspection")
            val sign =
                SignUtils.sign("package-${options.packageName}-token-${mUserInfo.token}-time-${time}$SIGN_SECRET")
            val requestParams = HashMap<String, String>()
            requestParams["token"] = mUserInfo.token
            requestParams["package"] = options.packageName
            requestParams["time"] = time.toString()
            requestParams["signature"] = sign
            val response = withContext(Dispatchers.IO) {
                try {
                    HttpClient.getInstance()
                        .executePost("${BASE_URL}getPrivate", requestParams)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            if (!isActive) {
                return@launch
            }
            parseApiResponse(response, callback)?.let {
                try {
                    val dataObject = it.getJSONObject("data")
                    // The first argument is true exactly when ischeck equals 0, so ischeck 0 gives
                    // true and 1 gives false; age is passed through as read.
                    callback.onGetStatus(
                        dataObject.getInt("ischeck") == 0, dataObject.getInt("age")
                    )
                } catch (e: JSONException) {
                    callback.onError(ErrorCode.DATA_ERROR)
                }
            }
        }
    }

    /** 获取当前登录用户信息 */
    override fun getUserInfo(): UserInfo? {
        // Returns the shared mUserInfo only while isLogin holds; otherwise it returns null.
        return if (isReady() && isLogin()) mUserInfo else null
    }

    /** 是否已经登录 */
    override fun isLogin(): Boolean {
        // hasUserInfo must be checked before mUserInfo.token, because reading the lateinit field
        // before any assignment throws; a blank token counts as logged out.
        return isReady() && hasUserInfo() && mUserInfo.token.isNotBlank()
    }

    /**
     * 登录
     * @param username 用户名
     * @param password 密码
     */
    override fun loginByAccount(
        username: String, password: String, callback: LoginCallback, scope: CoroutineScope
    ) {
        if (!isReady()) {
            callback.onError(ErrorCode.NOT_READY_ERROR)
            return
        }
        // Logging in while a token is held reports 20004 instead of replacing the session, so
        // logout must come first.
        if (isLogin()) {
            callback.onError(ErrorCode.ALREADY_LOGGED_IN)
            return
        }
        if (!allNotNull(username, password)) {
            callback.onError(ErrorCode.PARAMETER_ERROR)
            return
        }
        // The username is rejected when blank but the password only when empty, so a
        // whitespace-only password passes; both failures give 10000.
        if (username.isBlank() || password.isEmpty()) {
            callback.onError(ErrorCode.INVALID_USERNAME_OR_PASSWORD)
            return
        }
        scope.launch(Dispatchers.Main) {
            val time = System.currentTimeMillis() / 1000
            // The signature is taken over the raw username, while the request carries the
            // URL-encoded form built below.
            val signString =
                "username-$username-pwd-$password-plat-2-package-${options.packageName}-time-$time$SIGN_SECRET"
            @Suppress("SpellCheckingInspection") val sign = SignUtils.sign(signString)
            val requestParams = HashMap<String, String>()
            // URLEncoder turns a b into a+b and escapes non-ASCII bytes as percent sequences; if
            // UTF-8 were unsupported, the raw username would be sent instead.
            val encodedUsername = withContext(Dispatchers.IO) {
                try {
                    URLEncoder.encode(username, "utf-8")
                } catch (e: UnsupportedEncodingException) {
                    null
                }
            }
            requestParams["username"] = encodedUsername ?: username
            requestParams["pwd"] = password
            requestParams["plat"] = "2"
            requestParams["package"] = options.packageName
            requestParams["time"] = time.toString()
            requestParams["signature"] = sign
            val response = withContext(Dispatchers.IO) {
                try {
                    HttpClient.getInstance()
                        .executePost("${BASE_URL}login", requestParams)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            if (!isActive) {
                return@launch
            }
            parseApiResponse(response, callback)?.let {
                try {
                    // The parsed user replaces the shared session and is written to sp_userInfo
                    // before onLogin, so a later initSdk can restore it; if data is missing,
                    // getJSONObject throws, the session stays unchanged and 90001 is reported.
                    mUserInfo = UserInfo.parseJson(it.getJSONObject("data"))
                    PrefsBinder.saveToPreferences(
                        context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE),
                        mUserInfo
                    )
                    callback.onLogin(mUserInfo)
                } catch (e: JSONException) {
                    callback.onError(ErrorCode.DATA_ERROR)
                }
            }
        }
    }

    /**
     * 第三方快速登录
     * @param type 登录类型
     */
    override fun loginByThirdParty(type: Int, callback: LoginCallback) {
        if (!isReady()) {
            callback.onError(ErrorCode.NOT_READY_ERROR)
            return
        }
        if (isLogin()) {
            callback.onError(ErrorCode.ALREADY_LOGGED_IN)
            return
        }
        // The mode and callback are handed to QuickLoginActivity through static setters, so they
        // must be set before it starts; loginByOpenId later reads that same mode back.
        QuickLoginActivity.mode = type
        QuickLoginActivity.callback = callback
        val intent = Intent(context, QuickLoginActivity::class.java)
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a context that
        // is not an Activity, such as the application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /** 退出登录 */
    override fun logout(): Boolean {
        // Works without the ready check. Returns true only when there was a non-blank token to
        // drop; the shared user is replaced by a fresh UserInfo and the stored copy in sp_userInfo
        // is cleared asynchronously through apply.
        if (hasUserInfo() && mUserInfo.token.isNotBlank()) {
            mUserInfo = UserInfo()
            context.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE).edit().clear()
                .apply()
            return true
        }
        return false
    }

    /**
     * 弹出支付窗口
     * @param payUrl 支付链接
     * @param wxCallbackUrl 微信支付的回调链接
     * @param callback 支付的回调
     */
    override fun pay(payUrl: String, wxCallbackUrl: String, callback: PayCallback) {
        // No readiness or login check is made; the pay URL, the result URL and the callback are
        // stored statically on PayActivity before it starts, and the outcome reaches the callback
        // from there.
        PayActivity.payUrl = payUrl
        PayActivity.resultUrl = wxCallbackUrl
        PayActivity.payCallback = callback
        val intent = Intent(context, PayActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /** 注册 */
    override fun register(
        phone: String,
        code: String,
        password: String,
        token: String?,
        callback: RegisterCallback,
        scope: CoroutineScope
    ) {
        if (!isReady()) {
            callback.onError(ErrorCode.NOT_READY_ERROR)
            return
        }
        if (isLogin()) {
            callback.onError(ErrorCode.ALREADY_LOGGED_IN)
            return
        }
        if (!allNotNull(phone, code, password)) {
            callback.onError(ErrorCode.PARAMETER_ERROR)
            return
        }
        // Each field gets its own code, checked in this order: a blank phone gives 20000, a blank
        // code 20001 and an empty password 20002.
        if (phone.isBlank()) {
            callback.onError(ErrorCode.INVALID_PHONE_NUMBER)
            return
        }
        if (code.isBlank()) {
            callback.onError(ErrorCode.INVALID_VERIFICATION_CODE)
            return
        }
        if (password.isEmpty()) {
            callback.onError(ErrorCode.INVALID_PASSWORD)
            return
        }
        scope.launch(Dispatchers.Main) {
            val time = System.currentTimeMillis() / 1000
            // action is fixed to check here; sendRegisterVerificationCode posts to the same
            // register endpoint with action sendCode.
            val signString =
                "tel-$phone-code-$code-pwd-$password-action-check-plat-2-package-${options.packageName}-time-$time$SIGN_SECRET"
            @Suppress("SpellCheckingInspection") val sign = SignUtils.sign(signString)
            val params = HashMap<String, String>()
            params["tel"] = phone
            params["action"] = "check"
            params["code"] = code
            params["plat"] = "2"
            params["package"] = options.packageName
            params["pwd"] = password
            // The optional token is sent only when non-null, and it is never part of the signed
            // string.
            token?.also {
                params["token"] = it
            }
            params["time"] = time.toString()
            params["signature"] = sign
            val response = withContext(Dispatchers.IO) {
                try {
                    HttpClient.getInstance()
                        .executePost("${BASE_URL}register", params)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            if (!isActive) {
                return@launch
            }
            parseApiResponse(response, callback)?.let {
                try {
                    // The new user becomes the in-memory session and is passed to
                    // onRegistrationSuccess; unlike loginByAccount, nothing is written to
                    // sp_userInfo here.
                    UserInfo.parseJson(it.getJSONObject("data")).also { userInfo ->
                        mUserInfo = userInfo
                        callback.onRegistrationSuccess(userInfo)
                    }
                } catch (e: JSONException) {
                    callback.onError(ErrorCode.DATA_ERROR)
                }
            }
        }
    }

    /**
     * 发送注册验证码
     */
    override fun sendRegisterVerificationCode(
        phone: String, callback: VerificationCodeCallback, scope: CoroutineScope
    ) {
        // Only readiness is checked: there is no login requirement, and phone is sent without
        // local validation.
        if (!isReady()) {
            callback.onError(ErrorCode.NOT_READY_ERROR)
            return
        }
        scope.launch(Dispatchers.Main) {
            val time = System.currentTimeMillis() / 1000
            val signString =
                "tel-$phone-action-sendCode-package-${options.packageName}-time-$time$SIGN_SECRET"
            @Suppress("SpellCheckingInspection") val sign = SignUtils.sign(signString)
            val params = HashMap<String, String>()
            params["tel"] = phone
            params["action"] = "sendCode"
            params["time"] = time.toString()
            params["package"] = options.packageName
            params["signature"] = sign
            val response = withContext(Dispatchers.IO) {
                try {
                    HttpClient.getInstance()
                        .executePost("${BASE_URL}register", params)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            if (!isActive) {
                return@launch
            }
            // Any object that passes parseApiResponse counts as sent; its fields are not read.
            if (parseApiResponse(response, callback) != null) {
                callback.onCodeSend()
            }
        }
    }

    /**
     * A second call while already ready does nothing and never invokes callback. Otherwise the
     * channel must be set as FHYX_SDK_CHANNEL application meta-data, or UninitializedException is
     * thrown synchronously. Readiness and onInitialized come only later from the config request,
     * so callers must wait for onInitialized before using the other methods.
     */
    override fun initSdk(
        appContext: Context, appId: String, appKey: String, callback: InitializeCallback
    ) {
        if (isReady()) {
            return
        }
        val info = appContext.packageManager.getApplicationInfo(
            appContext.packageName, PackageManager.GET_META_DATA
        )
        val bundle = info.metaData
        // bundle.get(...)?.toString() accepts any meta-data type, so a numeric channel such as 7
        // becomes the string 7.
        options.channel = bundle?.get("FHYX_SDK_CHANNEL")?.toString() ?: throw UninitializedException("Channel is null, did you set FHYX_SDK_CHANNEL in manifest?")
        options.appId = appId
        options.appKey = appKey
        ToastUtils.init(appContext)
        val userInfo = UserInfo()
        // Reading into a fresh UserInfo first means a store without a token leaves mUserInfo as it
        // was, instead of overwriting it with an empty user.
        PrefsBinder.readFromPreferences(
            appContext.getSharedPreferences(USER_INFO_PREFS, Context.MODE_PRIVATE), userInfo
        )
        if (userInfo.token.isNotEmpty()) {
            mUserInfo = userInfo
        }
        // The ids are read back from options, which were set just above; this call only schedules
        // the request, which finishes asynchronously.
        loadAppConfig(options.appId, options.appKey, callback)
        super.initSdk(appContext, appId, appKey, callback)
    }

    /**
     * Called with the code from the third-party flow; the login type follows the mode
     * QuickLoginActivity was given in loginByThirdParty, where 1 gives wx and any other value qq.
     * The code is sent and signed as openid. The map is built before the coroutine starts, and no
     * readiness or login check is made.
     */
    fun loginByOpenId(code: String, callback: LoginCallback, scope: CoroutineScope) {
        val timeStamp = System.currentTimeMillis() / 1000
        val loginType = if (QuickLoginActivity.mode == QuickLoginActivity.MODE_WECHAT_LOGIN) "wx" else "qq"
        @Suppress("SpellCheckingInspection")
        val sign =
            SignUtils.sign("type-$loginType-openid-$code-plat-2-package-${options.packageName}-time-$timeStamp$SIGN_SECRET")
        val requestParams = HashMap<String, String>()
        requestParams["time"] = timeStamp.toString()
        requestParams["plat"] = "2"
        requestParams["type"] = loginType
        requestParams["package"] = options.packageName
        requestParams["openid"] = code
        requestParams["signature"] = sign
        scope.launch(Dispatchers.Main) {
            val response = withContext(Dispatchers.IO) {
                try {
                    HttpClient.getInstance()
                        .executePost("${BASE_URL}thirdLogin", requestParams)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            if (!isActive) {
                return@launch
            }
            parseApiResponse(response, callback)?.let {
                try {
                    UserInfo.parseJson(it.getJSONObject("data")).also { userInfo ->
                        if (userInfo.isBind) {
                            mUserInfo = userInfo
                        }
                        callback.onLogin(userInfo)
                    }
                } catch (e: JSONException) {
                    callback.onError(ErrorCode.DATA_ERROR)
                }
            }
        }
    }

    /** 重新获取SDK配置 */
    override fun getConfig(callback: InitializeCallback) {
        loadAppConfig(options.appId, options.appKey, callback)
    }

    private fun loadAppConfig(appId: String, appKey: String, callback: InitializeCallback) {
        // Cancelling the previous job means only the newest config request can call back; the text
        // is just the cancellation reason.
        initJob?.cancel("Cancel old request.")
        // GlobalScope is used because initSdk receives no caller scope; initJob is the only handle
        // to this work.
        initJob = GlobalScope.launch(Dispatchers.Main) {
            val time = System.currentTimeMillis() / 1000
            // appKey is never sent. It enters only through the inner SignUtils.sign(appKey +
            // SIGN_SECRET), whose result is appended after the time value in place of the plain
            // secret, e.g. appid-A-fromwhere-C-time-12345 followed by that inner hash.
            @Suppress("SpellCheckingInspection")
            val sign = SignUtils.sign(
                "appid-$appId-fromwhere-${options.channel}-time-$time${
                    SignUtils.sign(
                        appKey + SIGN_SECRET
                    )
                }"
            )
            val requestParams = hashMapOf<String, String>()
            requestParams["appid"] = appId
            // fromwhere carries the channel read from the manifest in initSdk.
            requestParams["fromwhere"] = options.channel
            requestParams["time"] = time.toString()
            requestParams["signature"] = sign
            val response = withContext(Dispatchers.IO) {
                try {
                    HttpClient.getInstance()
                        .executePost("${BASE_URL}checkpackage", requestParams)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            if (!isActive) {
                return@launch
            }
            parseApiResponse(response, callback)?.let {
                try {
                    it.getJSONObject("data").also { dataObject ->
                        options.androidPackage = dataObject.getString("androidpackage")
                        // The packageName set here is the package value that every later signature
                        // and request uses, so no other call can be signed correctly before this
                        // runs.
                        options.packageName = dataObject.getString("package")
                        options.wechatAppId = dataObject.getString("weixin")
                        options.qqAppId = dataObject.getString("qq")
                        // With a stored user, readiness waits until verifySession has checked the
                        // token; without one, the SDK becomes ready as soon as the config is
                        // stored.
                        if (hasUserInfo()) {
                            // 有本地登录数据，先校验token是否有效
                            verifySession(GlobalScope, callback)
                        } else {
                            // 标记为准备就绪
                            setReady(true)
                            callback.onInitialized()
                        }
                    }
                } catch (e: JSONException) {
                    // A missing data object or field leaves the SDK not ready and reports 90001;
                    // any options assigned before the failing field keep their new values.
                    callback.onError(ErrorCode.DATA_ERROR)
                }
            }
        }
    }

    /**
     * Checks the restored token without parseApiResponse, because a status other than 1 is not an
     * error here: it logs the user out and still finishes initialization. Only a missing body or
     * bad JSON stops readiness.
     */
    private fun verifySession(scope: CoroutineScope, callback: InitializeCallback) {
        scope.launch(Dispatchers.Main) {
            val time = System.currentTimeMillis() / 1000
            @Suppress("SpellCheckingInspection")
            val sign =
                SignUtils.sign("plat-2-package-${options.packageName}-token-${mUserInfo.token}-time-${time}$SIGN_SECRET")
            val params = HashMap<String, String>()
            params["time"] = time.toString()
            params["plat"] = "2"
            params["token"] = mUserInfo.token
            params["package"] = options.packageName
            params["signature"] = sign
            val response = withContext(Dispatchers.IO) {
                try {
                    HttpClient.getInstance()
                        .executePost("${BASE_URL}checktoken", params)
                } catch (e: IOException) {
                    e.printStackTrace()
                    null
                }
            }
            if (!isActive) {
                return@launch
            }
            // 获取返回数据失败
            try {
                // readBody returns null for a null response or any code other than 200, so both
                // cases count as an empty result and report 90000.
                val result = readBody(response)
                if (result.isNullOrEmpty()) {
                    callback.onError(ErrorCode.NETWORK_ERROR)
                    return@launch
                }
                JSONObject(result).also {
                    if (isStatusOk(it)) {
                        // The session is rebuilt from just the uid and token in the response,
                        // replacing the restored object; the stored preferences are not rewritten.
                        it.getJSONObject("data").also { dataObject ->
                            mUserInfo = UserInfo(
                                dataObject.getString("uid"), dataObject.getString("token")
                            )
                        }
                    } else {
                        // 退出登录，清除数据
                        logout()
                    }
                    // Reached for both accepted and rejected tokens, so initialization completes
                    // either way.
                    setReady(true)
                    callback.onInitialized()
                }
            } catch (e: JSONException) {
                // json解析失败
                callback.onError(ErrorCode.DATA_ERROR)
            }
        }
    }

    /** 仅在HTTP 200时读取响应内容，否则返回null */
    private suspend fun readBody(response: Response?): String? {
        // A code other than 200, such as 201 or 404, gives null even when a body exists, and that
        // response is closed; body.string() reads the whole body into memory on Dispatchers.IO,
        // and a read that fails gives null too.
        if (response != null && response.code() == 200) {
            val body: ResponseBody? = response.body()
            if (body != null) {
                return withContext(Dispatchers.IO) {
                    try {
                        body.string()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        null
                    }
                }
            }
        }
        response?.close()
        return null
    }

    /** 接口返回的status为1表示成功 */
    private fun isStatusOk(apiResult: JSONObject): Boolean {
        // optInt gives 0 for a missing or non-numeric status, so only a status of 1, or the string
        // 1 that optInt converts, passes.
        return apiResult.optInt("status", 0) == 1
    }

    /** 参数不能为空列表，且每个参数都不能为null */
    private fun allNotNull(vararg args: Any?): Boolean {
        // An empty argument list counts as failure rather than vacuously true, and any null among
        // the arguments fails too.
        if (args.isEmpty()) {
            return false
        }
        for (arg in args) {
            if (arg == null) {
                return false
            }
        }
        return true
    }

    /** 解析接口返回数据，失败时通过回调报告错误并返回null */
    private suspend fun parseApiResponse(response: Response?, callback: BaseErrorCallback): JSONObject? {
        // Failures are reported in three stages, each through callback.onError and a null return:
        // no usable body gives 90000, text that is not a JSON object gives 90001, and a status
        // other than 1 gives 90002 with the msg field, which is empty when absent. For example
        // {status:0,msg:x} yields onError(90002, x), while {status:1,data:{}} is returned as is.
        val result = readBody(response)
        if (result.isNullOrEmpty()) {
            callback.onError(ErrorCode.NETWORK_ERROR)
            return null
        }
        val jsonObject = try {
            JSONObject(result)
        } catch (e: JSONException) {
            callback.onError(ErrorCode.DATA_ERROR)
            return null
        }
        if (!isStatusOk(jsonObject)) {
            callback.onError(ErrorCode.SERVER_ERROR, jsonObject.optString("msg"))
            return null
        }
        return jsonObject
    }

    companion object {
        /**
         * Held in the companion object, so every FhyxSdkImpl instance shares one session; because
         * it is lateinit, hasUserInfo must guard reads before the first assignment.
         */
        private lateinit var mUserInfo: UserInfo
        private const val USER_INFO_PREFS = "sp_userInfo"
        /**
         * Appended directly to the end of most signed strings; in loadAppConfig it is instead
         * hashed together with appKey.
         */
        @Suppress("SpellCheckingInspection")
        private const val SIGN_SECRET = "YOUR_SIGN_SECRET"
        /** The server's address: the system property fhyx.sdk.baseUrl when set, else the SDK's host. */
        private val BASE_URL: String
            get() = System.getProperty("fhyx.sdk.baseUrl") ?: "https://m.sdkhost.example/api/game/"

        fun getCurrentUser(): UserInfo? = if (hasUserInfo()) mUserInfo else null

        fun setUserInfo(userInfo: UserInfo) {
            mUserInfo = userInfo
        }

        /** 本地是否存储了用户信息 */
        private fun hasUserInfo(): Boolean {
            // True once mUserInfo has been assigned anywhere; logout replaces it with a new
            // UserInfo instead of unassigning it, so this stays true afterwards.
            return ::mUserInfo.isInitialized
        }
    }
}
