/*
 * Hosts a payment page in a WebView and reports the outcome through the companion's payCallback.
 * Callers set payUrl, resultUrl and payCallback before starting the activity, and a blank payUrl
 * closes it at once. The WebView client checks each navigation: WeChat pay links go to an external
 * app, and on return the page at resultUrl is loaded. paycallback: URLs from the page report
 * success or failure, and every other URL is offered to the Alipay interceptor, which answers
 * asynchronously. Success, paycallback failure and Alipay results each invoke the callback and
 * finish the activity.
 */
package com.midazo.fhyxsdk.ui.pay

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import app.base.BaseActivity
import app.binding.ActivityPayBinding
import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.midazo.fhyxsdk.callback.PayCallback
import com.midazo.fhyxsdk.exception.ErrorCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PayActivity : BaseActivity() {
    companion object {
        /**
         * Matches the WeChat app's return in onActivityResult to the intent started in
         * shouldOverrideUrlLoading.
         */
        private const val PAY_REQUEST_CODE = 10000

        /**
         * Companion fields belong to the class, not the instance, so values set for one payment
         * remain for the next launch unless the caller overwrites them.
         */
        var payCallback: PayCallback? = null
        var payUrl: String = ""
        var resultUrl: String = ""
    }

    private lateinit var binding: ActivityPayBinding

    private fun setupWebView() {
        if (payUrl.isBlank()) {
            finish()
            return
        }

        binding.webView.apply {
            settings.apply {
                javaScriptEnabled = true
                setSupportZoom(false)
                setNeedInitialFocus(false)
                pluginState = WebSettings.PluginState.ON
                allowFileAccess = true
                builtInZoomControls = true
                loadWithOverviewMode = true
                useWideViewPort = true
                loadsImagesAutomatically = true
                blockNetworkImage = false
                domStorageEnabled = true
                setAppCacheEnabled(true)
                databaseEnabled = true
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                }
                // Keeps the platform default user agent and appends " FhyxSDK" to it.
                userAgentString = userAgentString + " FhyxSDK"
                allowUniversalAccessFromFileURLs = true
            }
            requestFocusFromTouch()
        }
        binding.webView.webViewClient = PayWebViewClient()
        binding.webView.loadUrl(payUrl)
    }

    /**
     * Any return from the WeChat app, whatever resultCode, loads resultUrl. The outcome is then
     * reported only when that page navigates to a paycallback: URL.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAY_REQUEST_CODE) {
            binding.webView.loadUrl(resultUrl)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupWebView()
    }

    private inner class PayWebViewClient : WebViewClient() {

        /**
         * Returning true stops the WebView from loading the URL itself, and false lets it load
         * normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url == null) {
                return false
            }

            Log.i("PAY_URL", url)

            // Branch order matters: only URLs that match none of the prefixes reach Alipay's
            // payInterceptorWithUrl. It returns true when it takes over an Alipay payment URL and
            // false for ordinary pages, which then load as usual.
            when {
                // 微信支付
                url.startsWith("weixin://wap/pay?") -> {
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        // Throws when no installed app handles the weixin: scheme. The catch then
                        // reports WECHAT_NOT_INSTALL but leaves this activity open.
                        startActivityForResult(intent, PAY_REQUEST_CODE)
                    } catch (e: Exception) {
                        launch(Dispatchers.Main) {
                            payCallback?.onError(ErrorCode.WECHAT_NOT_INSTALL)
                        }
                    }

                    // True in both cases, so the WebView never tries to load the weixin: URL as a
                    // page.
                    return true
                }

                // 支付成功
                url.startsWith("paycallback:success") -> {
                    // Prefix match, so "paycallback:success" followed by any query still counts as
                    // paid.
                    payCallback?.onPaid()
                    finish()
                    return true
                }

                // 支付失败
                url.startsWith("paycallback:fail") -> {
                    payCallback?.onError(ErrorCode.PAY_ERROR, "type:wechat  Payment failed")
                    finish()
                    return true
                }

                else -> {
                    // 支付宝
                    return PayTask(this@PayActivity).payInterceptorWithUrl(url, true, AlipayResultCallback())
                }
            }
        }

        /**
         * Receives Alipay's H5 result and moves to the main dispatcher before calling payCallback
         * and finish. Only result code "9000" counts as paid, and any other code is passed to
         * onError as text.
         */
        private inner class AlipayResultCallback : H5PayCallback {
            override fun onPayResult(model: H5PayResultModel) {
                launch(Dispatchers.Main) {
                    if (model.resultCode == "9000") {
                        payCallback?.onPaid()
                    } else {
                        payCallback?.onError(ErrorCode.PAY_ERROR, "type:alipay resultCode:${model.resultCode}")
                    }
                    finish()
                }
            }
        }
    }
}
