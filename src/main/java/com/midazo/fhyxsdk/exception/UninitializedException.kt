/*
 * Unchecked exception for use before SDK setup; NO_CHANNEL is a ready message for a missing
 * channel.
 */
package com.midazo.fhyxsdk.exception

class UninitializedException @JvmOverloads constructor(message: String = "SDK has not initialized!") :
    RuntimeException(message) {
    companion object {
        const val NO_CHANNEL: String = "Channel is null, did you set FHYX_SDK_CHANNEL in manifest?"
    }
}
