/*
 * Binds the dialog_login layout: a ConstraintLayout root with username and password inputs and
 * their titles, background and close images, two quick-login images with a title, and login and
 * register controls. inflate always ends in bind. bind checks eleven ids in order and either
 * returns a fully populated, immutable binding or throws a NullPointerException that names the
 * first id it could not find. Because every field is required, removing any of these views from
 * the layout makes binding fail at runtime.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.midazo.fhyxsdk.R;
import com.midazo.fhyxsdk.view.StrokePercentTextView;

/**
 * Every field is marked NonNull because bind constructs an instance only after each lookup has
 * returned a view.
 */
public final class DialogLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivQuickLoginQq;

  @NonNull
  public final ImageView ivQuickLoginWx;

  @NonNull
  public final StrokePercentTextView tvLogin;

  @NonNull
  public final TextView tvPasswordTitle;

  @NonNull
  public final TextView tvQuickLoginTitle;

  @NonNull
  public final StrokePercentTextView tvRegister;

  @NonNull
  public final TextView tvUsernameTitle;

  private DialogLoginBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etPassword,
      @NonNull EditText etUsername, @NonNull ImageView ivBackground, @NonNull ImageView ivClose,
      @NonNull ImageView ivQuickLoginQq, @NonNull ImageView ivQuickLoginWx,
      @NonNull StrokePercentTextView tvLogin, @NonNull TextView tvPasswordTitle,
      @NonNull TextView tvQuickLoginTitle, @NonNull StrokePercentTextView tvRegister,
      @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.ivBackground = ivBackground;
    this.ivClose = ivClose;
    this.ivQuickLoginQq = ivQuickLoginQq;
    this.ivQuickLoginWx = ivQuickLoginWx;
    this.tvLogin = tvLogin;
    this.tvPasswordTitle = tvPasswordTitle;
    this.tvQuickLoginTitle = tvQuickLoginTitle;
    this.tvRegister = tvRegister;
    this.tvUsernameTitle = tvUsernameTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned root sits outside any view
    // hierarchy until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only to compute layout parameters during inflation; attaching
    // follows separately and requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so breaking out of this block reports exactly the view
    // that failed. Example: if the first six views resolve but tv_login is absent, id holds
    // R.id.tv_login at the break, and the remaining lookups are skipped.
    missingId: {
      id = R.id.et_password;
      EditText etPassword = rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_username;
      EditText etUsername = rootView.findViewById(id);
      if (etUsername == null) {
        break missingId;
      }

      id = R.id.iv_background;
      // findViewById searches the root itself and its descendants, so a matching id anywhere in
      // the inflated tree satisfies this check.
      ImageView ivBackground = rootView.findViewById(id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_quick_login_qq;
      ImageView ivQuickLoginQq = rootView.findViewById(id);
      if (ivQuickLoginQq == null) {
        break missingId;
      }

      id = R.id.iv_quick_login_wx;
      ImageView ivQuickLoginWx = rootView.findViewById(id);
      if (ivQuickLoginWx == null) {
        break missingId;
      }

      id = R.id.tv_login;
      StrokePercentTextView tvLogin = rootView.findViewById(id);
      if (tvLogin == null) {
        break missingId;
      }

      id = R.id.tv_password_title;
      TextView tvPasswordTitle = rootView.findViewById(id);
      if (tvPasswordTitle == null) {
        break missingId;
      }

      id = R.id.tv_quick_login_title;
      TextView tvQuickLoginTitle = rootView.findViewById(id);
      if (tvQuickLoginTitle == null) {
        break missingId;
      }

      id = R.id.tv_register;
      StrokePercentTextView tvRegister = rootView.findViewById(id);
      if (tvRegister == null) {
        break missingId;
      }

      id = R.id.tv_username_title;
      TextView tvUsernameTitle = rootView.findViewById(id);
      if (tvUsernameTitle == null) {
        break missingId;
      }

      // The root is cast only once all eleven views are confirmed, so a root of the wrong type
      // raises ClassCastException instead of a missing-view error.
      return new DialogLoginBinding((ConstraintLayout) rootView, etPassword, etUsername,
          ivBackground, ivClose, ivQuickLoginQq, ivQuickLoginWx, tvLogin, tvPasswordTitle,
          tvQuickLoginTitle, tvRegister, tvUsernameTitle);
    }
    // Reached only through a break, and the message carries the resolved resource name of the
    // first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
