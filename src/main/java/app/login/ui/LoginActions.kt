/*
 * Declares a confirm/cancel contract for a caller to implement.
 */
package app.login.ui

interface LoginActions {
    fun onConfirm()
    fun onCancel()
}
