/*
 * Binds the dialog_pay layout: a ConstraintLayout root with ivAlipay and ivWechat images,
 * background and close images, a price label with its title, and a StrokePercentTextView pay
 * control. inflate produces the view tree and passes it to bind, which resolves the seven ids in
 * order. A fully populated, unchanging binding is returned only when every view exists; otherwise
 * a NullPointerException names the absent one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.midazo.fhyxsdk.R;
import com.midazo.fhyxsdk.view.StrokePercentTextView;

public final class DialogPayBinding implements ViewBinding {
  /**
   * Exposed through getRoot. Its declared type matches the cast in bind, so a root of any other
   * type never reaches the constructor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAlipay;

  @NonNull
  public final ImageView ivBackground;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivWechat;

  @NonNull
  public final StrokePercentTextView tvPay;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvPriceTitle;

  private DialogPayBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivAlipay,
      @NonNull ImageView ivBackground, @NonNull ImageView ivClose, @NonNull ImageView ivWechat,
      @NonNull StrokePercentTextView tvPay, @NonNull TextView tvPrice,
      @NonNull TextView tvPriceTitle) {
    this.rootView = rootView;
    this.ivAlipay = ivAlipay;
    this.ivBackground = ivBackground;
    this.ivClose = ivClose;
    this.ivWechat = ivWechat;
    this.tvPay = tvPay;
    this.tvPrice = tvPrice;
    this.tvPriceTitle = tvPriceTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets default layout parameters and remains
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view directly. A true attachToParent adds the root afterwards
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPayBinding bind(@NonNull View rootView) {
    int id;
    // On a null lookup, break exits with id holding the failed resource. Example: if iv_alipay and
    // iv_background resolve but iv_close is missing, the exception names iv_close and iv_wechat is
    // never checked.
    missingId: {
      id = R.id.iv_alipay;
      ImageView ivAlipay = rootView.findViewById(id);
      if (ivAlipay == null) {
        break missingId;
      }

      id = R.id.iv_background;
      ImageView ivBackground = rootView.findViewById(id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_wechat;
      ImageView ivWechat = rootView.findViewById(id);
      if (ivWechat == null) {
        break missingId;
      }

      id = R.id.tv_pay;
      // The view at tv_pay is assigned to a StrokePercentTextView variable, so a view of an
      // incompatible class under this id fails with ClassCastException rather than a null result.
      StrokePercentTextView tvPay = rootView.findViewById(id);
      if (tvPay == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = rootView.findViewById(id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_price_title;
      TextView tvPriceTitle = rootView.findViewById(id);
      if (tvPriceTitle == null) {
        break missingId;
      }

      // The cast to ConstraintLayout is reached only when all lookups succeed.
      return new DialogPayBinding((ConstraintLayout) rootView, ivAlipay, ivBackground, ivClose,
          ivWechat, tvPay, tvPrice, tvPriceTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
