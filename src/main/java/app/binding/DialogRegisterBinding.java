/*
 * Binds the dialog_register layout to fourteen required views under a ConstraintLayout root:
 * phone, verification-code and two password inputs with their titles, two Guideline views, a close
 * image, a heading, and two StrokePercentTextView controls for sending a code and registering.
 * inflate builds the tree and passes it to bind. bind resolves each id in order and returns a
 * populated, immutable binding only when all are present. The Guideline entries are required like
 * any other view, so removing a guideline from the layout breaks binding.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.midazo.fhyxsdk.R;
import com.midazo.fhyxsdk.view.StrokePercentTextView;

public final class DialogRegisterBinding implements ViewBinding {
  /**
   * Returned by getRoot with its concrete type, so callers get ConstraintLayout-specific methods
   * without casting.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final EditText etPasswordRepeat;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final EditText etVerificationCode;

  /**
   * Guideline is a View subclass, which is why findViewById in bind can return it like the
   * widgets.
   */
  @NonNull
  public final Guideline guidelineBottom;

  @NonNull
  public final Guideline guidelineTop;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvPasswordRepeatTitle;

  @NonNull
  public final TextView tvPasswordTitle;

  @NonNull
  public final TextView tvPhoneTitle;

  @NonNull
  public final StrokePercentTextView tvRegister;

  @NonNull
  public final StrokePercentTextView tvSendVerificationCode;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvVerificationCodeTitle;

  private DialogRegisterBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etPassword,
      @NonNull EditText etPasswordRepeat, @NonNull EditText etPhone,
      @NonNull EditText etVerificationCode, @NonNull Guideline guidelineBottom,
      @NonNull Guideline guidelineTop, @NonNull ImageView ivClose,
      @NonNull TextView tvPasswordRepeatTitle, @NonNull TextView tvPasswordTitle,
      @NonNull TextView tvPhoneTitle, @NonNull StrokePercentTextView tvRegister,
      @NonNull StrokePercentTextView tvSendVerificationCode, @NonNull TextView tvTitle,
      @NonNull TextView tvVerificationCodeTitle) {
    this.rootView = rootView;
    this.etPassword = etPassword;
    this.etPasswordRepeat = etPasswordRepeat;
    this.etPhone = etPhone;
    this.etVerificationCode = etVerificationCode;
    this.guidelineBottom = guidelineBottom;
    this.guidelineTop = guidelineTop;
    this.ivClose = ivClose;
    this.tvPasswordRepeatTitle = tvPasswordRepeatTitle;
    this.tvPasswordTitle = tvPasswordTitle;
    this.tvPhoneTitle = tvPhoneTitle;
    this.tvRegister = tvRegister;
    this.tvSendVerificationCode = tvSendVerificationCode;
    this.tvTitle = tvTitle;
    this.tvVerificationCodeTitle = tvVerificationCodeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so no container supplies layout parameters and the root is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation is done with attachToRoot false. When attachToParent is true, addView then
    // attaches the root, which fails on a null parent.
    View root = inflater.inflate(R.layout.dialog_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRegisterBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first records its id, so a break always identifies the earliest missing view in
    // this order. Example: if the four inputs resolve but guideline_bottom is missing, id equals
    // R.id.guideline_bottom, and the exception names it without checking guideline_top or later
    // views.
    missingId: {
      id = R.id.et_password;
      EditText etPassword = rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_password_repeat;
      EditText etPasswordRepeat = rootView.findViewById(id);
      if (etPasswordRepeat == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = rootView.findViewById(id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.et_verification_code;
      EditText etVerificationCode = rootView.findViewById(id);
      if (etVerificationCode == null) {
        break missingId;
      }

      id = R.id.guideline_bottom;
      // Guidelines have no visible content but are still looked up and null-checked, so the layout
      // must keep both guideline ids.
      Guideline guidelineBottom = rootView.findViewById(id);
      if (guidelineBottom == null) {
        break missingId;
      }

      id = R.id.guideline_top;
      Guideline guidelineTop = rootView.findViewById(id);
      if (guidelineTop == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_password_repeat_title;
      TextView tvPasswordRepeatTitle = rootView.findViewById(id);
      if (tvPasswordRepeatTitle == null) {
        break missingId;
      }

      id = R.id.tv_password_title;
      TextView tvPasswordTitle = rootView.findViewById(id);
      if (tvPasswordTitle == null) {
        break missingId;
      }

      id = R.id.tv_phone_title;
      TextView tvPhoneTitle = rootView.findViewById(id);
      if (tvPhoneTitle == null) {
        break missingId;
      }

      id = R.id.tv_register;
      StrokePercentTextView tvRegister = rootView.findViewById(id);
      if (tvRegister == null) {
        break missingId;
      }

      id = R.id.tv_send_verification_code;
      // The result is typed as StrokePercentTextView; a view of an incompatible class under this
      // id would throw ClassCastException, not trigger the missing-view path.
      StrokePercentTextView tvSendVerificationCode = rootView.findViewById(id);
      if (tvSendVerificationCode == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_verification_code_title;
      TextView tvVerificationCodeTitle = rootView.findViewById(id);
      if (tvVerificationCodeTitle == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed. The cast assumes the inflated root is a
      // ConstraintLayout, and any other root type fails here.
      return new DialogRegisterBinding((ConstraintLayout) rootView, etPassword, etPasswordRepeat,
          etPhone, etVerificationCode, guidelineBottom, guidelineTop, ivClose,
          tvPasswordRepeatTitle, tvPasswordTitle, tvPhoneTitle, tvRegister, tvSendVerificationCode,
          tvTitle, tvVerificationCodeTitle);
    }
    // Only the break path reaches this; getResourceName yields a readable name for the missing id,
    // and the NullPointerException that follows replaces any binding result.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
