/*
 * Binds the dialog_bind layout to final fields: a ConstraintLayout root holding username and
 * password inputs with their titles, a close image and two StrokePercentTextView controls. inflate
 * creates the hierarchy and hands it to bind. bind looks up every view by id and builds an
 * instance only when all seven are found; otherwise it throws and creates no instance. The fields
 * never change after construction, so callers read them directly.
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

public final class DialogBindBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot, whose return type narrows ViewBinding's View to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etUsername;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final StrokePercentTextView tvLogin;

  @NonNull
  public final TextView tvPasswordTitle;

  @NonNull
  public final StrokePercentTextView tvRegister;

  @NonNull
  public final TextView tvUsernameTitle;

  private DialogBindBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etPassword,
      @NonNull EditText etUsername, @NonNull ImageView ivClose,
      @NonNull StrokePercentTextView tvLogin, @NonNull TextView tvPasswordTitle,
      @NonNull StrokePercentTextView tvRegister, @NonNull TextView tvUsernameTitle) {
    this.rootView = rootView;
    this.etPassword = etPassword;
    this.etUsername = etUsername;
    this.ivClose = ivClose;
    this.tvLogin = tvLogin;
    this.tvPasswordTitle = tvPasswordTitle;
    this.tvRegister = tvRegister;
    this.tvUsernameTitle = tvUsernameTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBindBinding inflate(@NonNull LayoutInflater inflater) {
    // Form with no parent: the root gets no layout parameters from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when a parent is passed. When attachToParent is true, the
    // view is added to the parent in a separate step, and a null parent then throws.
    View root = inflater.inflate(R.layout.dialog_bind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBindBinding bind(@NonNull View rootView) {
    int id;
    // Views are looked up in a fixed order, and id is set before each lookup, so a break leaves
    // the first missing id in id. Example: if et_password and et_username exist but iv_close does
    // not, the block exits with id equal to R.id.iv_close, and the message names that resource.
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

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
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

      // The cast runs only after every lookup has succeeded. A root that is not a ConstraintLayout
      // fails here with ClassCastException, not with the missing-view exception.
      return new DialogBindBinding((ConstraintLayout) rootView, etPassword, etUsername, ivClose,
          tvLogin, tvPasswordTitle, tvRegister, tvUsernameTitle);
    }
    // getResourceName turns the numeric id into its full resource name, so the error names the
    // view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
