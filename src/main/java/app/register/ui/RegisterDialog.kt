/*
 * Shows a registration dialog that collects a phone number, a verification code and a password.
 * Sending a code starts a countdown on the send button, and the register button submits everything
 * through the SDK's register call. In onStart the window takes either the fixed pixel size from
 * setFixedSize or a size scaled from a design size against the screen. The builder-style setters
 * must run before the dialog is shown: bindViews reads bindPhoneMode once in onCreate to set the
 * title, and each register tap reads it again to decide whether to attach the quick-login token.
 * The result callback belongs to the dialog, so it goes with it.
 */
package app.register.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Window
import app.base.BaseDialog
import app.binding.DialogRegisterBinding
import app.dialog.WaitingDialog
import app.util.DensityUtil
import app.util.ToastUtils
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.R
import com.midazo.fhyxsdk.callback.RegisterCallback
import com.midazo.fhyxsdk.callback.VerificationCodeCallback
import com.midazo.fhyxsdk.data.UserInfo
import com.midazo.fhyxsdk.ui.login.QuickLoginActivity
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RegisterDialog(context: Context) : BaseDialog(context) {
    private lateinit var mBinding: DialogRegisterBinding

    private var bindPhoneMode = false
    private var registerCallback: RegisterCallback? = null
    /**
     * Holds the running countdown so that a new send, or a failed send, can cancel it.
     */
    private var countdownJob: Job? = null

    /**
     * Set only by setFixedSize; when true, onStart applies fixedWidth and fixedHeight as raw
     * pixels and skips scaling.
     */
    private var fixedSize = false
    private var fixedWidth = 0
    private var fixedHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mBinding = DialogRegisterBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        bindViews()
    }

    override fun onStart() {
        super.onStart()
        setCancelable(false)
        // Back presses and outside taps are ignored, so only ivClose or a successful registration
        // closes the dialog.
        setCanceledOnTouchOutside(false)

        val window = this.window ?: return

        // 检查是否设置了固定尺寸
        if (fixedSize) {
            // 强制使用设置的像素值，不进行缩放
            window.setLayout(fixedWidth, fixedHeight)
        } else {
            // --- 按屏幕尺寸缩放 ---

            // 获取屏幕真实尺寸
            val metrics = DisplayMetrics()
            // getRealMetrics reports the full screen including system bars. A null display leaves
            // the metrics at zero, and the check below then returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.display?.getRealMetrics(metrics)
            } else {
                @Suppress("DEPRECATION")
                window.windowManager.defaultDisplay.getRealMetrics(metrics)
            }

            // With no usable metrics the window keeps its default layout.
            if (metrics.widthPixels <= 0 || metrics.heightPixels <= 0) return

            // 设计稿参数
            val designWidth = 523f
            val designHeight = 324f
            val aspectRatio = designHeight / designWidth

            var targetWidth: Float
            var targetHeight: Float

            // 判断屏幕方向
            val isLandscape = metrics.widthPixels > metrics.heightPixels

            // Example: dpToPx gives 972 px for the 324 design height on a screen 900 px tall. The
            // height becomes 810 and the width 810 × 523/324 ≈ 1307.
            if (isLandscape) {
                // 横屏：高度适配
                targetHeight = DensityUtil.dpToPx(context, designHeight)
                if (metrics.heightPixels < targetHeight) {
                    targetHeight = metrics.heightPixels * 0.9f
                }
                targetWidth = targetHeight / aspectRatio
            } else {
                // 竖屏：宽度适配
                targetWidth = DensityUtil.dpToPx(context, designWidth)
                // Example: dpToPx gives 1569 px for the 523 design width on a screen 1080 px wide.
                // The width becomes 864 and the height 864 × 324/523 ≈ 535.
                if (metrics.widthPixels < targetWidth) {
                    targetWidth = metrics.widthPixels * 0.8f
                }
                targetHeight = targetWidth * aspectRatio
            }

            window.setLayout(targetWidth.toInt(), targetHeight.toInt())
        }
    }

    /**
     * 启用绑定手机号模式，会更改界面标题，并提交注册信息时会带上快速登录的token
     */
    fun enableBindPhoneMode(): RegisterDialog {
        // The title changes only if this runs before the dialog is first created, because
        // bindViews reads the flag in onCreate. The token choice on register reads it at tap time.
        bindPhoneMode = true
        return this
    }

    /**
     * 设置注册回调
     */
    fun setRegisterCallback(callback: RegisterCallback): RegisterDialog {
        registerCallback = callback
        return this
    }

    /**
     * 启用固定尺寸模式
     * @param width 宽度 (像素)
     * @param height 高度 (像素)
     */
    fun setFixedSize(width: Int, height: Int): RegisterDialog {
        // The sizes are used as given, with no check against the screen size.
        fixedSize = true
        fixedWidth = width
        fixedHeight = height
        return this
    }

    private fun bindViews() {
        if (bindPhoneMode) {
            mBinding.tvTitle.text = context.getString(R.string.bind_phone_title)
        }

        mBinding.ivClose.setOnClickListener { dismiss() }

        mBinding.tvSendVerificationCode.setOnClickListener {
            val phone = mBinding.etPhone.text.toString()
            // Only an empty or whitespace-only phone number is rejected here.
            if (phone.isBlank()) {
                ToastUtils.showToast(R.string.toast_insert_phone)
                return@setOnClickListener
            }
            // The countdown starts before the request returns, so the button is disabled at once.
            // onError below cancels it and restores the button.
            startCountdown()
            FhyxSDK.getInstance().sendRegisterVerificationCode(
                phone,
                object : VerificationCodeCallback {
                    override fun onCodeSend() {
                        ToastUtils.showToast(R.string.toast_verification_code_sent)
                    }

                    override fun onError(code: Int, message: String) {
                        // Cancelling stops the job at its delay, so its own restore lines never
                        // run; the button is re-enabled here instead.
                        countdownJob?.cancel("Send fail")
                        mBinding.tvSendVerificationCode.run {
                            isEnabled = true
                            text = context.getString(R.string.resend_verification_code)
                        }
                        ToastUtils.showToast(message)
                    }
                },
                scope
            )
        }

        mBinding.tvRegister.setOnClickListener {
            val phone = mBinding.etPhone.text.toString()
            val verificationCode = mBinding.etVerificationCode.text.toString()
            val password = mBinding.etPassword.text.toString()
            val passwordRepeat = mBinding.etPasswordRepeat.text.toString()

            if (phone.isBlank()) {
                ToastUtils.showToast(R.string.toast_insert_phone)
                return@setOnClickListener
            }
            if (verificationCode.isBlank()) {
                ToastUtils.showToast(R.string.toast_insert_code)
                return@setOnClickListener
            }
            // Uses isEmpty rather than isBlank, so a whitespace-only password passes. The repeat
            // must then match it exactly.
            if (password.isEmpty()) {
                ToastUtils.showToast(R.string.toast_insert_password)
                return@setOnClickListener
            }
            if (passwordRepeat != password) {
                ToastUtils.showToast(R.string.toast_password_verification_failed)
                return@setOnClickListener
            }

            WaitingDialog.show(context)
            it.isEnabled = false

            // In bind-phone mode the token from QuickLoginActivity's stored login result goes with
            // the request; otherwise null is sent.
            val accessToken = if (bindPhoneMode) {
                QuickLoginActivity.tempUserInfo.token
            } else {
                null
            }

            FhyxSDK.getInstance().register(
                phone, verificationCode,
                password, accessToken,
                object : RegisterCallback {
                    // Only success closes the dialog. With no registerCallback set, the result
                    // goes nowhere.
                    override fun onRegistrationSuccess(userInfo: UserInfo) {
                        WaitingDialog.dismiss()
                        dismiss()
                        registerCallback?.onRegistrationSuccess(userInfo)
                    }

                    override fun onError(code: Int, message: String) {
                        // it is the register button captured by the click listener, re-enabled so
                        // the user can retry.
                        it.isEnabled = true
                        WaitingDialog.dismiss()
                        registerCallback?.onError(code, message)
                    }
                },
                scope
            )
        }
    }

    private fun startCountdown() {
        // Any earlier countdown is cancelled first, so two jobs never write the button text at
        // once.
        countdownJob?.cancel("Cancel old countdown job.")
        countdownJob = scope.launch {
            val context = this@RegisterDialog.context
            mBinding.tvSendVerificationCode.run {
                // 60秒倒计时
                isEnabled = false
                text = context.getString(R.string.verification_code_countdown, 60)
                // Waits one second before each of 61 updates, from 60 down to 0. The button stays
                // disabled for about 61 seconds before the resend label returns.
                for (countdown in 60 downTo 0) {
                    delay(1000)
                    text = context.getString(R.string.verification_code_countdown, countdown)
                }
                isEnabled = true
                text = context.getString(R.string.resend_verification_code)
            }
        }
    }
}
