/*
 * Gives SDK callers one static entry point for each dialog: bind, login, payment, play-limit
 * identity check, and register or quick register. Each flow comes twice: a plain Dialog built on a
 * Context and shown at once, and a DialogFragment shown through the activity's support
 * FragmentManager under one of the tag constants, so it can later be found with findFragmentByTag.
 * Every method attaches the caller's callback, and any order data or size, before showing, then
 * returns the shown instance so the caller can dismiss it.
 */
package com.midazo.fhyxsdk;

import app.base.BaseDialogFragment;
import app.login.BindDialog;
import app.login.BindDialogFragment;
import app.identity.ui.IdentityDialog;
import app.identity.ui.IdentityDialogFragment;
import app.login.ui.LoginDialog;
import app.login.ui.LoginDialogFragment;
import app.pay.order.PayDialog;
import app.pay.order.PayDialogFragment;
import app.register.ui.RegisterDialog;
import app.register.ui.RegisterDialogFragment;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.midazo.fhyxsdk.callback.BindIdentityCallback;
import com.midazo.fhyxsdk.callback.LoginCallback;
import com.midazo.fhyxsdk.callback.PayCallback;
import com.midazo.fhyxsdk.callback.RegisterCallback;

import java.math.BigDecimal;

public class FhyxUI {
    /**
     * TAG_REGISTER is shared by the register and both quick-register fragments, so a lookup by
     * that tag cannot tell those flows apart.
     */
    public static final String TAG_LOGIN = "com.midazo.fhyxsdk.tag_login";
    public static final String TAG_REGISTER = "com.midazo.fhyxsdk.tag_register";
    public static final String TAG_PAY = "com.midazo.fhyxsdk.tag_pay";
    public static final String TAG_BIND = "com.midazo.fhyxsdk.tag_bind";
    public static final String TAG_PLAY_LIMIT = "com.midazo.fhyxsdk.tag_play_limit";

    /**
     * The bind flow reports through a LoginCallback, as the login flow does.
     */
    public static Dialog showBindDialog(@NonNull Context context, @NonNull LoginCallback callback) {
        Dialog dialog = new BindDialog(context).withCallback(callback);
        dialog.show();
        return dialog;
    }

    /**
     * DialogFragment.show commits a fragment transaction, so the fragment is attached after this
     * returns, and calling it after the activity has saved its state throws IllegalStateException.
     */
    public static DialogFragment showBindDialogFragment(@NonNull FragmentActivity activity, @NonNull LoginCallback callback) {
        BaseDialogFragment dialog = new BindDialogFragment().withCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), FhyxUI.TAG_BIND);
        return dialog;
    }

    public static Dialog showLoginDialog(@NonNull Context context, @NonNull LoginCallback callback) {
        Dialog dialog = new LoginDialog(context).withCallback(callback);
        dialog.show();
        return dialog;
    }

    public static DialogFragment showLoginDialogFragment(@NonNull FragmentActivity activity, @NonNull LoginCallback callback) {
        BaseDialogFragment dialog = new LoginDialogFragment().withLoginCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), TAG_LOGIN);
        return dialog;
    }

    /**
     * The price stays a BigDecimal all the way to the dialog, so no binary rounding enters the
     * amount; all order fields are set before the callback and before show.
     */
    public static Dialog showPayDialog(@NonNull Context context, @NonNull String productId, @NonNull String productName,
                                       @NonNull String productDesc, @NonNull BigDecimal productPrice,
                                       @NonNull String cpOrderNo, @NonNull String roleId, @NonNull PayCallback callback) {
        Dialog dialog = new PayDialog(context).setOrderInfo(productId, productName, productDesc, productPrice,
                cpOrderNo, roleId).withPayCallback(callback);
        dialog.show();
        return dialog;
    }

    public static DialogFragment showPayDialogFragment(@NonNull FragmentActivity activity, @NonNull String productId, @NonNull String productName,
                                           @NonNull String productDesc, @NonNull BigDecimal productPrice,
                                           @NonNull String cpOrderNo, @NonNull String roleId, @NonNull PayCallback callback) {
        // Same order data and callback as showPayDialog, delivered through a fragment tagged
        // TAG_PAY.
        BaseDialogFragment dialog = new PayDialogFragment().setOrderInfo(productId, productName, productDesc, productPrice,
                cpOrderNo, roleId).setPayCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), TAG_PAY);
        return dialog;
    }

    /**
     * The play-limit dialog reports through a BindIdentityCallback.
     */
    public static Dialog showPlayLimitDialog(@NonNull Context context, @NonNull BindIdentityCallback callback) {
        Dialog dialog = new IdentityDialog(context).withCallback(callback);
        dialog.show();
        return dialog;
    }

    public static DialogFragment showPlayLimitDialogFragment(@NonNull FragmentActivity activity, @NonNull BindIdentityCallback callback) {
        BaseDialogFragment dialog = new IdentityDialogFragment().withCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), TAG_PLAY_LIMIT);
        return dialog;
    }

    /**
     * Differs from showRegisterDialog only by enableBindPhoneMode, called before the callback is
     * attached.
     */
    public static Dialog showQuickLoginRegisterDialog(@NonNull Context context, @NonNull RegisterCallback callback) {
        Dialog dialog = new RegisterDialog(context).enableBindPhoneMode().setRegisterCallback(callback);
        dialog.show();
        return dialog;
    }

    public static DialogFragment showQuickLoginRegisterDialogFragment(@NonNull FragmentActivity activity, @NonNull RegisterCallback callback) {
        // asBindPhone is the fragment counterpart of enableBindPhoneMode; the fragment still goes
        // under TAG_REGISTER.
        BaseDialogFragment dialog = new RegisterDialogFragment().asBindPhone().withCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), TAG_REGISTER);
        return dialog;
    }

    public static Dialog showRegisterDialog(@NonNull Context context, @NonNull RegisterCallback callback) {
        Dialog dialog = new RegisterDialog(context).setRegisterCallback(callback);
        dialog.show();
        return dialog;
    }

    public static DialogFragment showRegisterDialogFragment(@NonNull FragmentActivity activity, @NonNull RegisterCallback callback) {
        BaseDialogFragment dialog = new RegisterDialogFragment().withCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), TAG_REGISTER);
        return dialog;
    }

    /**
     * This overload adds width and height, passed unchanged to setFixedSize after bind-phone mode
     * is enabled and before the callback is set.
     */
    public static Dialog showQuickLoginRegisterDialog(@NonNull Context context, int width, int height,  @NonNull RegisterCallback callback) {
        Dialog dialog = new RegisterDialog(context).enableBindPhoneMode().setFixedSize(width, height).setRegisterCallback(callback);
        dialog.show();
        return dialog;
    }

    public static DialogFragment showQuickLoginRegisterDialogFragment(@NonNull FragmentActivity activity, int width, int height, @NonNull RegisterCallback callback) {
        // Fragment counterpart of the sized overload: asBindPhone, then withSize(width, height),
        // then the callback, and shown under TAG_REGISTER.
        BaseDialogFragment dialog = new RegisterDialogFragment().asBindPhone().withSize(width, height).withCallback(callback);
        dialog.show(activity.getSupportFragmentManager(), TAG_REGISTER);
        return dialog;
    }
}
