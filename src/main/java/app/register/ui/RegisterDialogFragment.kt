/*
 * Shows a registration form as a dialog with phone, verification code, password and repeated
 * password, and can switch to a phone-binding mode. onStart sizes the window to a fixed aspect
 * ratio from the real screen size. setupListeners wires the close, send-code and register buttons.
 * Sending a code starts a countdown coroutine that locks the send button until it ends or the send
 * fails. Registration results go to a callback held in the companion object, which the
 * builder-style methods set up before the dialog is shown.
 */
package app.register.ui

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.base.BaseDialogFragment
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

/**
 * 用於註冊的對話框
 */
class RegisterDialogFragment : BaseDialogFragment() {

    private lateinit var binding: DialogRegisterBinding

    /**
     * Set by asBindPhone; it must be set before the view is created, because the title is chosen
     * only once in setupListeners. It is kept in the saved state, so a recreated dialog keeps it.
     */
    private var bindPhoneMode = false
    private var sizeSet = false
    private var width = 0
    private var height = 0
    /**
     * Holds the running countdown so that a new send or a failed send can cancel it.
     */
    private var countdownJob: Job? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // Must run before the dialog gets its content, which DialogFragment sets after this
            // method returns.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (savedInstanceState != null) bindPhoneMode = savedInstanceState.getBoolean(KEY_BIND_PHONE)
        binding = DialogRegisterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_BIND_PHONE, bindPhoneMode)
    }

    /**
     * The window exists here, so this is where its size can be set; a size set earlier would not
     * apply to it.
     */
    override fun onStart() {
        super.onStart()

        dialog?.apply {
            // The dialog can't be dismissed by back or an outside touch, only by the close button
            // or a successful registration.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // Captures the dialog's context for the display and dp conversions below.
            val context = context
            // 調整對話框整體大小
            window?.apply {
                // 獲取真實螢幕大小
                val metrics = DisplayMetrics()
                // From API 30 the display comes from the context; older versions use the
                // deprecated window manager display.
                if (Build.VERSION.SDK_INT >= 30) {
                    context.display?.getRealMetrics(metrics)
                } else {
                    @Suppress("DEPRECATION")
                    windowManager.defaultDisplay.getRealMetrics(metrics)
                }
                // 設置對話框大小
                if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                    // 設定對話框最大高寬為 324dp * 523dp
                    val maxWidth = DensityUtil.dpToPx(context, 523f)
                    val maxHeight = DensityUtil.dpToPx(context, 324f)
                    // 保持比例為 0.61950284
                    val targetWidth: Float
                    val targetHeight: Float
                    // Landscape is driven by height and portrait by width, and the other side
                    // follows from the ratio. For example, a 600 px tall landscape screen with
                    // maxHeight above 600 gives height 540 and width 540 / 0.61950284 ≈ 871.
                    if (metrics.widthPixels > metrics.heightPixels) {
                        // 橫向
                        targetHeight = if (metrics.heightPixels < maxHeight) {
                            metrics.heightPixels * 0.9f
                        } else maxHeight
                        targetWidth = targetHeight / 0.61950284f
                    } else {
                        // 豎向
                        targetWidth = if (metrics.widthPixels < maxWidth) {
                            metrics.widthPixels * 0.8f
                        } else maxWidth
                        targetHeight = targetWidth * 0.61950284f
                    }
                    // 設置對話框大小
                    setLayout(
                        targetWidth.toInt(),
                        targetHeight.toInt()
                    )
                }
            }
        }
        // A size from withSize is used as given, in pixels, like the plain dialog's fixed size.
        if (sizeSet) dialog?.window?.setLayout(width, height)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupListeners()
    }

    private fun setupListeners() {
        // 如果是綁定手機模式，更改標題
        if (bindPhoneMode) binding.tvTitle.let {
            it.text = it.context.getString(R.string.bind_phone_title)
        }
        // 為關閉按鈕設定點擊監聽
        binding.ivClose.setOnClickListener {
            dismiss()
        }
        // 發送驗證碼
        binding.tvSendVerificationCode.setOnClickListener {
            val phone = binding.etPhone.text.toString()
            // isBlank rejects input made only of spaces, so no code is requested and no countdown
            // starts.
            if (phone.isBlank()) {
                ToastUtils.showToast(R.string.toast_insert_phone)
                return@setOnClickListener
            }
            // 開始倒數
            startCountdown()
            // 發送驗證碼
            FhyxSDK.getInstance().sendRegisterVerificationCode(phone, object : VerificationCodeCallback {
                override fun onCodeSend() {
                    ToastUtils.showToast(R.string.toast_verification_code_sent)
                }

                // Undoes startCountdown so the user can retry at once, without waiting for the
                // timer.
                override fun onError(code: Int, message: String) {
                    // 停止倒數
                    countdownJob?.cancel("Send fail")
                    // 重設驗證碼按鈕
                    binding.tvSendVerificationCode.apply {
                        isEnabled = true
                        text = context.getString(R.string.resend_verification_code)
                    }
                    // 顯示錯誤
                    ToastUtils.showToast(message)
                }
            }, scope)
        }
        // 點擊註冊按鈕
        binding.tvRegister.setOnClickListener {
            val phone = binding.etPhone.text.toString()
            val verificationCode = binding.etVerificationCode.text.toString()
            val password = binding.etPassword.text.toString()
            val passwordVerification = binding.etPasswordRepeat.text.toString()
            // 檢查
            if (phone.isBlank()) {
                ToastUtils.showToast(R.string.toast_insert_phone)
                return@setOnClickListener
            }
            if (verificationCode.isBlank()) {
                ToastUtils.showToast(R.string.toast_insert_code)
                return@setOnClickListener
            }
            // The password uses isEmpty rather than isBlank, so a password made only of spaces
            // passes this check.
            if (password.isEmpty()) {
                ToastUtils.showToast(R.string.toast_insert_password)
                return@setOnClickListener
            }
            // The repeat must match exactly, character for character.
            if (passwordVerification != password) {
                ToastUtils.showToast(R.string.toast_password_verification_failed)
                return@setOnClickListener
            }
            // 註冊
            WaitingDialog.show(it.context)
            // Blocks repeat submissions until the result arrives; only the error path turns it
            // back on, because success dismisses the dialog.
            binding.tvRegister.isEnabled = false
            FhyxSDK.getInstance().register(
                phone,
                verificationCode,
                password,
                if (bindPhoneMode) QuickLoginActivity.tempUserInfo.token else null,
                object : RegisterCallback {
                    override fun onError(code: Int, message: String) {
                        binding.tvRegister.isEnabled = true
                        WaitingDialog.dismiss()
                        registerCallback?.onError(code, message)
                    }

                    override fun onRegistrationSuccess(userInfo: UserInfo) {
                        WaitingDialog.dismiss()
                        dismiss()
                        registerCallback?.onRegistrationSuccess(userInfo)
                    }
                },
                scope
            )
        }
    }

    /**
     * Cancels any earlier countdown first so two loops never write to the button at once.
     */
    private fun startCountdown() = countdownJob?.cancel("Cancel old countdown job.")
        .also {
            countdownJob = scope.launch {
                // If the fragment is no longer attached, the coroutine ends without touching the
                // button.
                val context = context ?: return@launch
                binding.tvSendVerificationCode.apply {
                    isEnabled = false
                    text = context.getString(R.string.verification_code_countdown, 60)
                }
                // Updates the label once per second down to 0, then turns the button back into a
                // resend button.
                for (i in 60 downTo 0) {
                    delay(1000L)
                    binding.tvSendVerificationCode.text =
                        context.getString(R.string.verification_code_countdown, i)
                }
                binding.tvSendVerificationCode.apply {
                    isEnabled = true
                    text = context.getString(R.string.resend_verification_code)
                }
            }
        }

    /**
     * Call this before showing the dialog so the title and the token are both taken from binding
     * mode.
     */
    fun asBindPhone(): RegisterDialogFragment {
        bindPhoneMode = true
        return this
    }

    fun withCallback(callback: RegisterCallback): RegisterDialogFragment {
        registerCallback = callback
        return this
    }

    fun withSize(width: Int, height: Int): RegisterDialogFragment {
        sizeSet = true
        this.width = width
        this.height = height
        return this
    }

    companion object {
        private const val KEY_BIND_PHONE = "bindPhoneMode"

        /**
         * Kept in the companion object, so it is shared by every instance and the most recent
         * withCallback call wins.
         */
        private var registerCallback: RegisterCallback? = null
    }
}
