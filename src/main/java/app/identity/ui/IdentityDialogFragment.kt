/*
 * Provides the same identity-binding form as a DialogFragment. A name and an ID number are checked
 * for blanks, sent to FhyxSDK.getInstance().bindingPersonalIdentity, and the outcome is passed to
 * the BindIdentityCallback kept in the companion object, which all instances share. The platform
 * calls onCreateDialog, onCreateView and onViewCreated in that order, so mBinding exists before the
 * listeners are wired. onStart then makes the dialog non-cancelable and sizes its window to a fixed
 * height-to-width ratio.
 */
package app.identity.ui

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import app.base.BaseDialogFragment
import app.binding.DialogPlayLimitBinding
import app.dialog.WaitingDialog
import app.util.DensityUtil
import app.util.ToastUtils
import com.midazo.fhyxsdk.FhyxSDK
import com.midazo.fhyxsdk.R
import com.midazo.fhyxsdk.callback.BindIdentityCallback

internal class IdentityDialogFragment: BaseDialogFragment() {

  private lateinit var mBinding: DialogPlayLimitBinding

  /**
   * Returns this so the call can be chained before the fragment is shown.
   */
  fun withCallback(callback: BindIdentityCallback): IdentityDialogFragment {
    Companion.callback = callback
    return this
  }

  private fun bindListeners() {
    mBinding.ivClose.setOnClickListener {
      dismiss()
    }
    mBinding.tvSubmit.setOnClickListener {
      val name = mBinding.etName.text.toString()
      var idNum = mBinding.etId.text.toString()
      if (name.isBlank()) {
        ToastUtils.showToast(R.string.toast_insert_name)
        return@setOnClickListener
      }
      if (idNum.isBlank()) {
        ToastUtils.showToast(R.string.toast_insert_personal_id_num)
        return@setOnClickListener
      }

      // The submit view is disabled until the request fails, which blocks duplicate requests. On
      // success the fragment is dismissed instead.
      WaitingDialog.show(it.context)
      it.isEnabled = false
      FhyxSDK.getInstance().bindingPersonalIdentity(name, idNum, object : BindIdentityCallback {
        override fun onError(code: Int, message: String) {
          WaitingDialog.dismiss()
          it.isEnabled = true
          callback?.onError(code, message)
        }

        override fun onSuccess() {
          WaitingDialog.dismiss()
          dismiss()
          callback?.onSuccess()
        }
      }, scope)
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    // The title is removed from the Dialog created by the base class, before the fragment attaches
    // its view.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    mBinding = DialogPlayLimitBinding.inflate(inflater, container, false)
    return mBinding.root
  }

  override fun onStart() {
    super.onStart()
    // dialog is null when the fragment is not shown as a dialog, and then nothing is changed.
    dialog?.let { dialog ->
      dialog.setCancelable(false)
      dialog.setCanceledOnTouchOutside(false)
      val window = dialog.window
      if (window != null) {
        val context =  dialog.context
        val displayMetrics = DisplayMetrics()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          // A missing display leaves both metrics at zero, so the size guard skips setLayout.
          context.display?.getRealMetrics(displayMetrics)
        } else {
          window.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
        }
        var screenWidth = displayMetrics.widthPixels
        var screenHeight = displayMetrics.heightPixels
        if (screenWidth > 0 && screenHeight > 0) {
          val contentWidth = DensityUtil.dpToPx(context, 513.5f)
          var width = 0f
          var height = 0f
          // height / width of the dialog
          val ratio = 0.6991237f
          // Landscape has no upper cap, so the height is always 90% of the screen height. For
          // example, 1080 px gives height 972 and width 972 / 0.6991237 ≈ 1390.
          if (screenWidth > screenHeight) {
            height = screenHeight * 0.9f
            width = height / ratio
          } else {
            // Portrait uses 80% of the screen width when it is narrower than 513.5 dp, otherwise
            // 513.5 dp. The height is then width × ratio.
            width = if (screenWidth < contentWidth) {
              screenWidth * 0.8f
            } else {
              contentWidth
            }
            height = width * ratio
          }
          window.setLayout(width.toInt(), height.toInt())
        }
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // This runs after onCreateView has assigned mBinding, which bindListeners needs.
    bindListeners()
  }

  companion object {
    private var callback: BindIdentityCallback? = null
  }
}
