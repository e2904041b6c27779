/*
 * Stand-in for the Alipay SDK's PayTask (billing, not served). It takes Alipay's URLs and always
 * answers unpaid (result code 6001, the payment was not made); other URLs are left to the WebView.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static final String UNPAID = "6001";

    public PayTask(Activity activity) {
    }

    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost() == null ? "" : uri.getHost();
        boolean alipay = String.valueOf(uri.getScheme()).startsWith("alipay")
                || host.equals("alipay.com") || host.endsWith(".alipay.com");
        if (!alipay) {
            return false;
        }
        callback.onPayResult(new H5PayResultModel(UNPAID));
        return true;
    }
}
