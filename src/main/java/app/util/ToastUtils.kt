/*
 * Shows toasts from one application context stored by init, so callers need no Context of their
 * own; each show overload builds its toast through the matching make overload, with a long
 * duration by default.
 */
package app.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

internal object ToastUtils {

    /**
     * Any make or show call before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mApplicationContext: Context

    internal fun init(appContext: Context) {
        mApplicationContext = appContext
    }

    internal fun showToast(text: CharSequence?, duration: Int = Toast.LENGTH_LONG) {
        makeToast(text, duration).show()
    }

    internal fun makeToast(text: CharSequence?, duration: Int = Toast.LENGTH_LONG): Toast {
        return Toast.makeText(mApplicationContext, text, duration)
    }

    internal fun showToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_LONG) {
        makeToast(resId, duration).show()
    }


    internal fun makeToast(@StringRes resId: Int, duration: Int = Toast.LENGTH_LONG): Toast {
        return Toast.makeText(mApplicationContext, mApplicationContext.resources.getText(resId), duration)
    }

}
