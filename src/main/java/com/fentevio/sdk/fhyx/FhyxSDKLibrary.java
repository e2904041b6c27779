/*
 * Bridges Unity game code to the FhyxSDK account, identity and payment APIs. GetInstance lazily
 * creates one instance from Unity's current activity, adds it as a headless fragment to that
 * activity and reads the app's manifest metadata. Each Show method checks for the activity, then
 * on the UI thread opens an FhyxSDK dialog, makes its background transparent and wires its close
 * button. Outcomes are wrapped in an FhyxResult and sent to Unity as JSON through
 * SendMessageToUnity. gson is created with the instance, so serializing calls work before the
 * asynchronous fragment commit has run onCreate.
 */
package com.fentevio.sdk.fhyx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.midazo.fhyxsdk.FhyxSDK;
import com.midazo.fhyxsdk.FhyxUI;
import com.midazo.fhyxsdk.R;
import com.midazo.fhyxsdk.callback.BindIdentityCallback;
import com.midazo.fhyxsdk.callback.InitializeCallback;
import com.midazo.fhyxsdk.callback.LoginCallback;
import com.midazo.fhyxsdk.callback.PayCallback;
import com.midazo.fhyxsdk.callback.PersonalIdStatusCallback;
import com.midazo.fhyxsdk.callback.RegisterCallback;
import com.midazo.fhyxsdk.data.UserInfo;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;

public class FhyxSDKLibrary extends Fragment {
    /**
     * Also used as the fragment's tag when it is added to the Unity activity.
     */
    private static final String TAG = "FhyxSDKLibrary";
    /**
     * Manifest meta-data key read by GetChannelData.
     */
    private static final String META_CHENNEL_NAME = "FHYX_SDK_CHANNEL";

    /**
     * Set once by GetInstance and never cleared, so the fragment and its activity stay fixed for
     * later calls.
     */
    private static FhyxSDKLibrary Instance = null;
    Activity unityActivity;
    Gson gson = new Gson();
    private Context unityContext;
    /**
     * Filled by ReadMetaData; stays null if the package lookup fails.
     */
    private ApplicationInfo appInfo = null;

    public static FhyxSDKLibrary GetInstance() {
        if (Instance == null) {
            Instance = new FhyxSDKLibrary();
            Instance.unityActivity = UnityPlayer.currentActivity;

            if (Instance.unityActivity == null) {
                Log.e(TAG, "Instance unityActivity is null.");
                // Without an activity there is nothing to attach to; every call then reports
                // "no instance".
                return Instance;
            }

            // The base context is used only for its package name in ReadMetaData.
            Instance.unityContext = Instance.unityActivity.getBaseContext();

            if (Instance.unityContext == null) {
                Log.e(TAG, "Instance unityContext is null.");
            }

            //将Fragment添加到Unity的Activity
            UnityPlayer.currentActivity.getFragmentManager().beginTransaction().add(Instance, TAG).commit();
            // Runs immediately, while the fragment commit and its onCreate happen later on the
            // main thread.
            Instance.ReadMetaData();
        }
        return Instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //重写Fragment的onCreate
        super.onCreate(savedInstanceState);
        //设置Fragment的实例保存，当屏幕旋转时，activity会重新执行onCreate，但是这个Fragment会保存
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time this fragment resumes along with its host, the Unity activity is told its
        // window has focus.
        unityActivity.onWindowFocusChanged(true);
    }

    /**
     * The result arrives asynchronously as an Initialize message with Cancel false. Errors are
     * also shown as a toast "code_message", for example "1001_failed".
     */
    public void Initialize(String appId, String channelId) {
        if (this.unityActivity == null) {
            SendMessageToUnity(FhyxCallbackType.Initialize, false, false, "no instance");
            return;
        }

        FhyxSDK.initialize(this.unityActivity, appId, channelId, new InitializeCallback() {
            @Override
            public void onInitialized() {
                SendMessageToUnity(FhyxCallbackType.Initialize, false, true, "");
            }

            @Override
            public void onError(int code, @NonNull String message) {
                SendMessageToUnity(FhyxCallbackType.Initialize, false, false, message);
                Toast.makeText(unityActivity, code + "_" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns "" rather than null when metadata or the key is missing, so Unity always receives a
     * string.
     */
    public String GetChannelData() {
        if (appInfo == null || appInfo.metaData == null) {
            Log.e(TAG, "application meta is null");
            return "";
        }

        // getString gives null when the value is not a string, for example a purely numeric
        // meta-data value, which also ends in "".
        String channel = appInfo.metaData.getString(META_CHENNEL_NAME);
        if (channel == null) {
            Log.e(TAG, "channel data is null");
            return "";
        }

        return channel;
    }

    public void ShowLoginUI() {
        if (this.unityActivity == null) {
            SendMessageToUnity(FhyxCallbackType.Login, false, false, "no instance");
            return;
        }
        // Unity may call in from a thread other than the Android UI thread, so creating the dialog
        // is posted there.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @SuppressLint("ResourceType")
            @Override
            public void run() {
                Dialog dialog = FhyxUI.showLoginDialog(unityActivity, new LoginCallback() {
                    @Override
                    public void onLogin(@NonNull UserInfo userInfo) {
                        // On success, Msg carries the Gson JSON of the UserInfo.
                        SendMessageToUnity(FhyxCallbackType.Login, false, true, gson.toJson(userInfo));
                    }

                    @Override
                    public void onError(int code, @NonNull String message) {
                        SendMessageToUnity(FhyxCallbackType.Login, false, false, message);
                        Toast.makeText(unityActivity, code + "_" + message, Toast.LENGTH_SHORT).show();
                    }
                });

                // INVISIBLE rather than GONE keeps the view's space, so the dialog layout does not
                // shift.
                dialog.findViewById(R.id.iv_quick_login_wx).setVisibility(View.INVISIBLE);

                // Replaces the register link's listener, so registration from this dialog is
                // reported as Register.
                ResetDialogBtnShowRegisterUIListener(dialog, R.id.tv_register);
                // false keeps a 0.5 dim behind the dialog.
                SetDialogBackgroundTransparent(dialog, false);
                // The close button reports Cancel true and dismisses the dialog.
                CancelDialogUIByBtnListener(dialog, FhyxCallbackType.Login, R.id.iv_close);
            }
        });
    }

    public void ShowRegisterUI() {
        if (this.unityActivity == null) {
            SendMessageToUnity(FhyxCallbackType.Register, false, false, "no instance");
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = FhyxUI.showRegisterDialog(unityActivity, new RegisterCallback() {
                    @Override
                    public void onRegistrationSuccess(@NonNull UserInfo userInfo) {
                        SendMessageToUnity(FhyxCallbackType.Register, false, true, gson.toJson(userInfo));
                    }

                    @Override
                    public void onError(int code, @NonNull String message) {
                        SendMessageToUnity(FhyxCallbackType.Register, false, false, message);
                        Toast.makeText(unityActivity, code + "_" + message, Toast.LENGTH_SHORT).show();
                    }
                });

                SetDialogBackgroundTransparent(dialog, false);
                CancelDialogUIByBtnListener(dialog, FhyxCallbackType.Register, R.id.iv_close);
            }
        });
    }

    public void ShowBindAccountUI() {
        if (this.unityActivity == null) {
            SendMessageToUnity(FhyxCallbackType.BindAccount, false, false, "no instance");
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The bind dialog takes a LoginCallback; its results are tagged BindAccount.
                Dialog dialog = FhyxUI.showBindDialog(unityActivity, new LoginCallback() {
                    @Override
                    public void onLogin(@NonNull UserInfo userInfo) {
                        SendMessageToUnity(FhyxCallbackType.BindAccount, false, true, gson.toJson(userInfo));
                    }

                    @Override
                    public void onError(int code, @NonNull String message) {
                        SendMessageToUnity(FhyxCallbackType.BindAccount, false, false, message);
                        Toast.makeText(unityActivity, code + "_" + message, Toast.LENGTH_SHORT).show();
                    }
                });

                ResetDialogBtnShowRegisterUIListener(dialog, R.id.tv_register);
                SetDialogBackgroundTransparent(dialog, false);
                CancelDialogUIByBtnListener(dialog, FhyxCallbackType.BindAccount, R.id.iv_close);
            }
        });
    }

    public void ShowPlayLimitUI() {
        if (this.unityActivity == null) {
            SendMessageToUnity(FhyxCallbackType.PlayLimit, false, false, "no instance");
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = FhyxUI.showPlayLimitDialog(unityActivity, new BindIdentityCallback() {
                    @Override
                    public void onSuccess() {
                        // Success carries an empty Msg.
                        SendMessageToUnity(FhyxCallbackType.PlayLimit, false, true, "");
                    }

                    @Override
                    public void onError(int code, @NonNull String message) {
                        SendMessageToUnity(FhyxCallbackType.PlayLimit, false, false, message);
                        Toast.makeText(unityActivity, code + "_" + message, Toast.LENGTH_SHORT).show();
                    }
                });

                SetDialogBackgroundTransparent(dialog, false);
                CancelDialogUIByBtnListener(dialog, FhyxCallbackType.PlayLimit, R.id.iv_close);
            }
        });
    }

    /**
     * price is converted with new BigDecimal inside the UI-thread task; "6.00" stays exactly 6.00
     * with scale 2.
     */
    public void ShowPayUI(String order, String productId, String produnctName, String price, String notifyUrl, String sign) {
        if (this.unityActivity == null) {
            SendMessageToUnity(FhyxCallbackType.Pay, false, false, "no instance");
            return;
        }

        Log.d(TAG, "Pay input: " + "order=" + order + ", productId=" + productId + ", produnctName=" + produnctName + ", price=" + price + "notifyUrl=" + notifyUrl + ", sign=" + sign);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = FhyxUI.showPayDialog(unityActivity, order, productId, produnctName, new BigDecimal(price), notifyUrl, sign, new PayCallback() {
                    @Override
                    public void onPaid() {
                        SendMessageToUnity(FhyxCallbackType.Pay, false, true, "");
                    }

                    @Override
                    public void onError(int code, @NonNull String message) {
                        // A payment error is shown only as a toast. Unity gets a Pay result on
                        // success or when the close button cancels.
                        Toast.makeText(unityActivity, code + "_" + message, Toast.LENGTH_SHORT).show();
                    }
                });

                SetDialogBackgroundTransparent(dialog, false);
                CancelDialogUIByBtnListener(dialog, FhyxCallbackType.Pay, R.id.iv_close);
            }
        });
    }

    /**
     * Synchronous: returns the logged-in user as JSON, or "" when the SDK has no user.
     */
    public String GetUserInfo() {
        UserInfo userInfo = FhyxSDK.getInstance().getUserInfo();
        if (userInfo == null) {
            return "";
        }

        return gson.toJson(userInfo);
    }

    public boolean Logout() {
        if (FhyxSDK.getInstance().logout()) {
            return true;
        }
        return false;
    }

    public boolean IsLogin() {
        if (FhyxSDK.getInstance().isLogin()) {
            return true;
        }

        return false;
    }

    /**
     * Has no activity check. The status arrives asynchronously. For example, true and 18 give Msg
     * {"IsCheck":true,"Age":18}.
     */
    public void GetPersonalIDStatus() {
        FhyxSDK.getInstance().getPersonalIdStatus(new PersonalIdStatusCallback() {
            @Override
            public void onGetStatus(boolean isCheck, int age) {
                PersonalStatus ps = new PersonalStatus();
                ps.IsCheck = isCheck;
                ps.Age = age;
                SendMessageToUnity(FhyxCallbackType.GetPersonalIDStatus, false, true, gson.toJson(ps));
            }

            @Override
            public void onError(int code, @NonNull String message) {
                SendMessageToUnity(FhyxCallbackType.GetPersonalIDStatus, false, false, message);
                Toast.makeText(unityActivity, code + "_" + message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Example: closing the login dialog sends
     * {"CallbackType":"Login","Cancel":true,"Success":false,"Msg":"Cancel Login"}, because Gson
     * writes enums by name.
     */
    final void SendMessageToUnity(FhyxCallbackType function, Boolean cancel, Boolean success, String msg) {
        FhyxResult result = new FhyxResult();
        result.CallbackType = function;
        result.Cancel = cancel;
        result.Success = success;
        result.Msg = msg;

        // The Unity scene needs a GameObject named FhyxObject with a CallFromFhyxAndroid method
        // taking this string.
        UnityPlayer.UnitySendMessage("FhyxObject", "CallFromFhyxAndroid", result.toString());
    }

    /**
     * closeDim true removes the dim; every call here passes false, giving 0.5. The transparent
     * background leaves only the dialog's own layout visible.
     */
    private void SetDialogBackgroundTransparent(Dialog dialog, boolean closeDim) {
        dialog.getWindow().setDimAmount(closeDim ? 0 : 0.5f);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Overrides any listener the dialog set on that view. The first dialog is not dismissed here,
     * so the register dialog opens over it.
     */
    private void ResetDialogBtnShowRegisterUIListener(Dialog dialog, int res) {
        dialog.findViewById(res).setOnClickListener(v -> {
            Dialog dialogReg = FhyxUI.showRegisterDialog(unityActivity, new RegisterCallback() {
                @Override
                public void onRegistrationSuccess(@NonNull UserInfo userInfo) {
                    SendMessageToUnity(FhyxCallbackType.Register, false, true, gson.toJson(userInfo));
                }

                @Override
                public void onError(int code, @NonNull String message) {
                    SendMessageToUnity(FhyxCallbackType.Register, false, false, message);
                    Toast.makeText(unityActivity, code + "_" + message, Toast.LENGTH_SHORT).show();
                }
            });

            SetDialogBackgroundTransparent(dialogReg, false);
            CancelDialogUIByBtnListener(dialogReg, FhyxCallbackType.Register, R.id.iv_close);
        });
    }

    private void CancelPurchaseByBtnListener(Dialog dialog, int res) {
        dialog.findViewById(res).setOnClickListener(v -> {
            SendMessageToUnity(FhyxCallbackType.Pay, true, false, "Cancel purchase");
            dialog.dismiss();
        });
    }

    /**
     * Overrides the dialog's own listener for that view. The message names the type, for example
     * "Cancel Pay".
     */
    private void CancelDialogUIByBtnListener(Dialog dialog, FhyxCallbackType cancelType, int res) {
        dialog.findViewById(res).setOnClickListener(v -> {
            SendMessageToUnity(cancelType, true, false, "Cancel " + cancelType.toString());
            Log.e(TAG, cancelType.toString() + " cancel UI");
            dialog.dismiss();
        });
    }

    /**
     * Any failure, such as the package not being found, leaves appInfo null, so GetChannelData
     * returns "".
     */
    private void ReadMetaData() {
        if (this.unityActivity == null) {
            Log.e(TAG, "unity activity is null. Cant not fetch application meta data");
            return;
        }
        try {
            appInfo = this.unityActivity.getPackageManager().getApplicationInfo(this.unityContext.getPackageName(), PackageManager.GET_META_DATA);
            // The result is discarded; this call only logs when the channel value is missing.
            GetChannelData();
        } catch (Exception e) {
            Log.e(TAG, "No application meta data");
        }
    }
}
