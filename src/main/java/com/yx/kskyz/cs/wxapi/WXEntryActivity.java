/*
 * Declares an activity whose behavior comes entirely from WXEventActivity.
 */
package com.yx.kskyz.cs.wxapi;

import com.midazo.fhyxsdk.wxapi.WXEventActivity;

public class WXEntryActivity extends WXEventActivity {

}
