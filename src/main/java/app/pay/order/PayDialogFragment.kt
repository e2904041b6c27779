/*
 * Shows a non-cancelable payment dialog that sizes its window from a fixed design size, lets the
 * user pick one of two pay channels, and then runs a three-step chain through the SDK. createOrder
 * returns an auth key, getOrderPayUrl turns that key and the chosen channel into a pay URL and
 * parameters, and pay carries out the payment. The order fields and the result callback live in
 * the companion object, so setOrderInfo and setPayCallback must run before the pay button is
 * tapped, and the last values set apply to every instance. Order-creation and URL failures
 * re-enable the pay button, while payment results close the dialog; every path hides the loading
 * dialog and reports to the stored PayCallback.
 */
package app.pay.order

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.base.BaseDialogFragment
import app.binding.DialogPayBinding
import app.dialog.WaitingDialog
import app.util.DensityUtil
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.PayType
import com.midazo.fhyxsdk.R
import com.midazo.fhyxsdk.callback.GetPayUrlCallback
import com.midazo.fhyxsdk.callback.OrderCallback
import com.midazo.fhyxsdk.callback.PayCallback
import com.midazo.fhyxsdk.exception.ErrorCode
import java.math.BigDecimal
import java.math.RoundingMode

internal class PayDialogFragment : BaseDialogFragment() {
    private lateinit var mBinding: DialogPayBinding

    // 支付渠道编号，随所选的支付按钮切换
    private var payChannel = PayType.WECHAT

    /**
     * Set when a payment result arrives after the fragment's state was saved, because dismissing is
     * not allowed then; onResume consumes it and clears it.
     */
    private var dismissOnResume = false

    /**
     * Static state that outlives any one fragment and is shared by all instances. mPayCallback is
     * lateinit and must be set before any SDK callback fires.
     */
    companion object {
        private lateinit var mPayCallback: PayCallback
        private var orderId: String = ""
        private var productId: String = ""
        private var productName: String = ""
        private var price: BigDecimal = BigDecimal.ZERO
        private var notifyUrl: String = ""
        private var sign: String = ""
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The no-title feature must be requested before content is attached, and onCreateDialog
        // runs before the view is set on the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mBinding = DialogPayBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onResume() {
        super.onResume()
        // Finishes a dismissal the pay callbacks deferred. The flag is reset afterwards so later
        // resumes do nothing.
        if (dismissOnResume) {
            WaitingDialog.dismiss()
            dismiss()
            dismissOnResume = false
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = this.dialog ?: return

        // Back presses and outside taps are ignored, so the dialog closes only through ivClose or
        // a payment result.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window ?: return
        val context = dialog.context

        // 获取屏幕真实尺寸
        val metrics = DisplayMetrics()
        // getRealMetrics reports the full screen including system bars. On API 30 and later the
        // display comes from the context, which may be null and leave the metrics at zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            context.display?.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            window.windowManager.defaultDisplay.getRealMetrics(metrics)
        }

        // Zero metrics mean no display was read, so the window keeps its default layout.
        if (metrics.widthPixels <= 0 || metrics.heightPixels <= 0) return

        // --- 设计稿参数设置 ---
        val designWidth = 455f
        val designHeight = 327f
        // --------------------

        val aspectRatio = designHeight / designWidth
        var targetWidth: Float
        var targetHeight: Float

        // 判断屏幕是横向还是竖向
        val isLandscape = metrics.widthPixels > metrics.heightPixels

        // Example: dpToPx gives 654 px for the 327 design height and the screen is 600 px tall.
        // Since 600 < 654, the height becomes 540 and the width 540 / (327/455) ≈ 751, so the
        // window is 751×540.
        if (isLandscape) {
            // 横屏模式: 以高度为基准，适配宽度
            targetHeight = DensityUtil.dpToPx(context, designHeight)
            // 如果屏幕高度不够容纳设计稿高度 (例如手机横屏)，则自适应缩小
            if (metrics.heightPixels < targetHeight) {
                targetHeight = metrics.heightPixels * 0.9f // 留出10%边距
            }
            targetWidth = targetHeight / aspectRatio
        } else {
            // 竖屏模式: 以宽度为基准，适配高度
            targetWidth = DensityUtil.dpToPx(context, designWidth)
            // 如果屏幕宽度不够容纳设计稿宽度 (例如手机竖屏)，则自适应缩小
            if (metrics.widthPixels < targetWidth) {
                // Example: dpToPx gives 1365 px for the 455 design width on a 1080 px wide screen.
                // The width becomes 864 and the height 864 × 327/455 ≈ 620.
                targetWidth = metrics.widthPixels * 0.8f // 留出20%边距
            }
            targetHeight = targetWidth * aspectRatio
        }

        // 设置 Window 的尺寸
        window.setLayout(targetWidth.toInt(), targetHeight.toInt())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindViews()
    }

    @SuppressLint("SetTextI18n")
    private fun bindViews() {
        // Always shows two decimals, so a price of 6 displays as 6.00 and 1.005, rounded half up,
        // as 1.01.
        mBinding.tvPrice.text = price.setScale(2, RoundingMode.HALF_UP).toString()

        mBinding.ivClose.setOnClickListener {
            dismiss()
        }

        // Selecting a channel clears the other icon's background and marks this one; ivWechat maps
        // to channel 2 and ivAlipay to 1.
        mBinding.ivWechat.setOnClickListener {
            payChannel = PayType.WECHAT
            mBinding.ivAlipay.background = null
            it.setBackgroundResource(R.mipmap.icon_pay_selected)
        }

        mBinding.ivAlipay.setOnClickListener {
            payChannel = PayType.ALIPAY
            mBinding.ivWechat.background = null
            it.setBackgroundResource(R.mipmap.icon_pay_selected)
        }

        mBinding.tvPay.setOnClickListener {
            WaitingDialog.show(it.context)
            // Disabled so repeat taps cannot start another order while requests run. Only the
            // create and URL error paths turn it back on.
            it.isEnabled = false
            createOrder()
        }
    }

    /**
     * 设置支付回调
     */
    fun setPayCallback(payCallback: PayCallback): PayDialogFragment {
        // Writes the companion field, so this callback replaces any earlier one for all instances.
        // Returns this for chaining.
        PayDialogFragment.mPayCallback = payCallback
        return this
    }

    /**
     * 设置订单参数，
     * 创建订单后用获取到的auth key请求支付url和支付参数
     */
    fun setOrderInfo(
        orderId: String, productId: String,
        productName: String, price: BigDecimal,
        notifyUrl: String, sign: String
    ): PayDialogFragment {
        // Stored statically and read only when createOrder runs, so the last call before the tap
        // decides the order.
        PayDialogFragment.orderId = orderId
        PayDialogFragment.productId = productId
        PayDialogFragment.productName = productName
        PayDialogFragment.price = price
        PayDialogFragment.notifyUrl = notifyUrl
        PayDialogFragment.sign = sign
        return this
    }

    private fun createOrder() {
        FhyxSDK.getInstance().createOrder(
            orderId, productId,
            productName, price,
            notifyUrl, sign,
            object : OrderCallback {
                // The loading dialog stays up across this step, since the auth key goes straight
                // to the pay URL request.
                override fun onOrderCreated(authKey: String) {
                    requestPayUrl(authKey)
                }

                override fun onError(code: Int, message: String) {
                    WaitingDialog.dismiss()
                    mBinding.tvPay.isEnabled = true
                    mPayCallback.onError(code, message)
                }
            },
            scope
        )
    }

    private fun requestPayUrl(authKey: String) {
        FhyxSDK.getInstance().getOrderPayUrl(
            authKey, payChannel,
            object : GetPayUrlCallback {
                override fun onGetUrl(payUrl: String, payParams: String) {
                    // Stops when the fragment has no activity or that activity is finishing, and
                    // reports that the payment did not start.
                    if (activity?.isFinishing != false) {
                        WaitingDialog.dismiss()
                        mPayCallback.onError(ErrorCode.PAY_ERROR)
                        return
                    }
                    FhyxSDK.getInstance().pay(
                        payUrl, payParams,
                        object : PayCallback {
                            override fun onPaid() {
                                // DialogFragment.dismiss throws once state is saved, so the close
                                // is handed to onResume. The host callback is notified either way.
                                if (this@PayDialogFragment.isStateSaved) {
                                    dismissOnResume = true
                                } else {
                                    WaitingDialog.dismiss()
                                    dismiss()
                                }

                                mPayCallback.onPaid()
                            }

                            override fun onError(code: Int, message: String) {
                                if (this@PayDialogFragment.isStateSaved) {
                                    dismissOnResume = true
                                } else {
                                    WaitingDialog.dismiss()
                                    dismiss()
                                }

                                mPayCallback.onError(code, message)
                            }
                        }
                    )
                }

                // Mirrors the order-creation error path: the button becomes usable again for
                // another attempt.
                override fun onError(code: Int, message: String) {
                    WaitingDialog.dismiss()
                    mBinding.tvPay.isEnabled = true
                    mPayCallback.onError(code, message)
                }
            },
            scope
        )
    }
}
