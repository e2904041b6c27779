/*
 * Shows a fixed-size payment dialog that the user cannot cancel, offering a choice between two pay
 * types for the order given to setOrderInfo. Tapping pay starts a chain: createOrder creates the
 * order and passes its auth key to startPayment. startPayment fetches a pay URL for the chosen
 * type and hands it to pay. Order data lives in the companion object, so all instances share it;
 * it and the dialog's PayCallback must be set before the tap. Every final branch hides the waiting
 * dialog, and errors also re-enable the pay button.
 */
package app.pay.order

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import app.base.BaseDialog
import app.binding.DialogPayBinding
import app.dialog.WaitingDialog
import app.util.DensityUtil
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.PayType
import com.midazo.fhyxsdk.R
import com.midazo.fhyxsdk.callback.GetPayUrlCallback
import com.midazo.fhyxsdk.callback.OrderCallback
import com.midazo.fhyxsdk.callback.PayCallback
import java.math.BigDecimal
import java.math.RoundingMode

class PayDialog(context: Context): BaseDialog(context) {
    private var payCallback: PayCallback? = null

    companion object {
        private var orderId = ""
        private var productId = ""
        private var productName = ""
        private var price = BigDecimal.ZERO
        private var notifyUrl = ""
        private var sign = ""
    }

    /**
     * Starts at 2, the same value the ivWechat handler sets. It is read only when startPayment
     * requests the pay URL.
     */
    private var payType = PayType.WECHAT
    private lateinit var binding: DialogPayBinding

    @SuppressLint("SetTextI18n")
    private fun bindListeners() {
        // setScale(2) pads 6 to 6.00 and rounds a price with more than two decimals half up, so
        // 1.005 shows as 1.01.
        binding.tvPrice.text = "${price.setScale(2, RoundingMode.HALF_UP)}"
        binding.ivClose.setOnClickListener { dismiss() }
        binding.ivWechat.setOnClickListener {
            payType = PayType.WECHAT
            // Clearing the other icon's background leaves exactly one option highlighted, and it
            // matches payType.
            binding.ivAlipay.background = null
            it.setBackgroundResource(R.mipmap.icon_pay_selected)
        }
        binding.ivAlipay.setOnClickListener {
            payType = PayType.ALIPAY
            binding.ivWechat.background = null
            it.setBackgroundResource(R.mipmap.icon_pay_selected)
        }
        binding.tvPay.setOnClickListener {
            WaitingDialog.show(it.context)
            // Disabling the button stops repeated taps from creating several orders. Every error
            // branch re-enables it.
            it.isEnabled = false
            createOrder()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, since a window feature must be requested before content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogPayBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindListeners()
    }

    override fun onStart() {
        super.onStart()
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.let { window ->
            val metrics = DisplayMetrics()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.display?.getRealMetrics(metrics)
            } else {
                @Suppress("DEPRECATION")
                window.windowManager.defaultDisplay.getRealMetrics(metrics)
            }
            if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                val targetHeight = DensityUtil.dpToPx(context, 327f)
                val targetWidth = DensityUtil.dpToPx(context, 455f)
                // height-to-width ratio of the dialog
                val ratio = 0.71868134f
                // Uses the same sizing rule as the login dialog with its own targets; the ratio
                // equals 327/455. A portrait screen 1080 px wide against a targetWidth of 1365 px
                // gives width 864 and height 864*0.7187 ≈ 620.
                val (width, height) = if (metrics.widthPixels > metrics.heightPixels) {
                    val height = if (metrics.heightPixels < targetHeight) {
                        metrics.heightPixels * 0.9f
                    } else {
                        targetHeight
                    }
                    val width = height / ratio
                    width to height
                } else {
                    val width = if (metrics.widthPixels < targetWidth) {
                        metrics.widthPixels * 0.8f
                    } else {
                        targetWidth
                    }
                    val height = width * ratio
                    width to height
                }
                window.setLayout(width.toInt(), height.toInt())
            }
        }
    }

    private fun createOrder() {
        FhyxSDK.getInstance().createOrder(
            orderId,
            productId,
            productName,
            price,
            notifyUrl,
            sign,
            object : OrderCallback {
                override fun onOrderCreated(authKey: String) {
                    // The waiting dialog is not hidden here. It stays up until pay reports success
                    // or an error.
                    startPayment(authKey)
                }

                override fun onError(code: Int, message: String) {
                    binding.tvPay.isEnabled = true
                    WaitingDialog.dismiss()
                    payCallback?.onError(code, message)
                }
            },
            scope
        )
    }

    private fun startPayment(authKey: String) {
        FhyxSDK.getInstance().getOrderPayUrl(
            authKey,
            payType,
            object : GetPayUrlCallback {
                override fun onGetUrl(payUrl: String, wxCallbackUrl: String) {
                    FhyxSDK.getInstance().pay(
                        payUrl,
                        wxCallbackUrl,
                        object : PayCallback {
                            override fun onPaid() {
                                WaitingDialog.dismiss()
                                dismiss()
                                payCallback?.onPaid()
                            }

                            override fun onError(code: Int, message: String) {
                                WaitingDialog.dismiss()
                                binding.tvPay.isEnabled = true
                                payCallback?.onError(code, message)
                            }
                        }
                    )
                }

                override fun onError(code: Int, message: String) {
                    WaitingDialog.dismiss()
                    binding.tvPay.isEnabled = true
                    payCallback?.onError(code, message)
                }
            },
            scope
        )
    }

    /**
     * Stored in this dialog, so it goes with it.
     */
    fun withPayCallback(callback: PayCallback): PayDialog {
        payCallback = callback
        return this
    }

    /**
     * Must be called before the pay tap. Otherwise createOrder receives the empty-string defaults
     * and a zero price.
     */
    fun setOrderInfo(
        orderId: String,
        productId: String,
        productName: String,
        price: BigDecimal,
        notifyUrl: String,
        sign: String
    ): PayDialog {
        PayDialog.orderId = orderId
        PayDialog.productId = productId
        PayDialog.productName = productName
        PayDialog.price = price
        PayDialog.notifyUrl = notifyUrl
        PayDialog.sign = sign
        return this
    }
}
