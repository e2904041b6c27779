/*
 * Binds the dialog_play_limit layout: a ConstraintLayout root holding two text inputs, etId and
 * etName, with their title labels, a close image and a StrokePercentTextView submit control.
 * inflate inflates the layout and always delegates to bind. bind looks up the six ids in a fixed
 * order and constructs the binding only when none is missing. The fields are final, so one
 * instance describes a single inflated hierarchy for its whole life.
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

public final class DialogPlayLimitBinding implements ViewBinding {
  /**
   * Private root, returned with its concrete ConstraintLayout type by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etId;

  @NonNull
  public final EditText etName;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final TextView tvIdTitle;

  @NonNull
  public final TextView tvNameTitle;

  @NonNull
  public final StrokePercentTextView tvSubmit;

  private DialogPlayLimitBinding(@NonNull ConstraintLayout rootView, @NonNull EditText etId,
      @NonNull EditText etName, @NonNull ImageView ivClose, @NonNull TextView tvIdTitle,
      @NonNull TextView tvNameTitle, @NonNull StrokePercentTextView tvSubmit) {
    this.rootView = rootView;
    this.etId = etId;
    this.etName = etName;
    this.ivClose = ivClose;
    this.tvIdTitle = tvIdTitle;
    this.tvNameTitle = tvNameTitle;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlayLimitBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, for callers that will place the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlayLimitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout parameters here; adding the view to it is a separate step
    // that throws if the parent is null.
    View root = inflater.inflate(R.layout.dialog_play_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlayLimitBinding bind(@NonNull View rootView) {
    int id;
    // Setting id before each findViewById means a break carries the first failing id out of the
    // block. Example: with et_id and et_name present but iv_close absent, the exception reports
    // iv_close and the title and submit lookups are skipped.
    missingId: {
      id = R.id.et_id;
      EditText etId = rootView.findViewById(id);
      if (etId == null) {
        break missingId;
      }

      id = R.id.et_name;
      EditText etName = rootView.findViewById(id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_id_title;
      TextView tvIdTitle = rootView.findViewById(id);
      if (tvIdTitle == null) {
        break missingId;
      }

      id = R.id.tv_name_title;
      TextView tvNameTitle = rootView.findViewById(id);
      if (tvNameTitle == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      StrokePercentTextView tvSubmit = rootView.findViewById(id);
      if (tvSubmit == null) {
        break missingId;
      }

      // The unchecked cast is safe only for a ConstraintLayout root; any other root type throws
      // here, after every lookup has passed.
      return new DialogPlayLimitBinding((ConstraintLayout) rootView, etId, etName, ivClose,
          tvIdTitle, tvNameTitle, tvSubmit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
