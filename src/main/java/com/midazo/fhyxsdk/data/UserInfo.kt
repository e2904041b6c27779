/*
 * Holds a user's uid, token and bind flag, built from server JSON; the no-argument constructor
 * gives empty strings and false.
 */
package com.midazo.fhyxsdk.data

import org.json.JSONObject

data class UserInfo(val uid: String, val token: String, val isBind: Boolean = false) {
    constructor() : this("", "")

    companion object {
        fun parseJson(json: JSONObject): UserInfo {
            val uid = json.getString("uid")
            val token = json.getString("token")
            // A missing isbind reads as 0, so only exactly 1 means bound.
            val isbind = json.optInt("isbind") == 1

            return UserInfo(uid, token, isbind)
        }
    }
}
