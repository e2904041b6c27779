/*
 * Sets up the SDK's helpers once the application is known: ToastUtils keeps it for its toasts.
 */
package app.startup

import android.app.Application
import app.util.ToastUtils

internal object SdkInitializer {
    fun initialize(application: Application) {
        ToastUtils.init(application)
    }
}
