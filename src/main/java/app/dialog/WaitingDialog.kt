/*
 * Shows a small, square, undimmed waiting dialog that the user cannot cancel. The companion keeps
 * at most one such dialog open by dismissing the previous one before it shows a new one.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import app.util.DensityUtil
import com.midazo.fhyxsdk.R

internal class WaitingDialog constructor(context: Context) : Dialog(context) {
    companion object WaitingDialogController {

        private var instance: WaitingDialog? = null
        fun show(context: Context) {
            instance?.dismiss()
            val dialog = WaitingDialog(context)
            dialog.show()
            instance = dialog
        }


        /**
         * The reference is dropped after dismissing, so the dialog and its screen are not kept.
         */
        fun dismiss() {
            instance?.dismiss()
            instance = null
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_waiting)
    }

    override fun onStart() {
        super.onStart()
        // Back presses and outside touches cannot close it; only dismiss does.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val window = window
        if (window != null) {
            val width = DensityUtil.dpToPx(window.context, 75f).toInt()
            window.setDimAmount(0f)
            window.setBackgroundDrawableResource(R.drawable.bg_dialog_waiting)
            window.setLayout(width, width)
        }
    }

}
