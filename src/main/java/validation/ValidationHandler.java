package validation;

import com.elnorel.elnorel.component.legacy.components.edittext.ValidationEditText;

/**
 * The validate listener that the data-binding compiler generates for each app: it hands a field's
 * validation to the binding that created it, with the id of the field's expression.
 */
public final class ValidationHandler implements ValidationEditText.OnValidateListener {
  final ValidateCallback mListener;
  final int mSourceId;

  public ValidationHandler(ValidateCallback listener, int sourceId) {
    mListener = listener;
    mSourceId = sourceId;
  }

  @Override
  public void validate() {
    mListener.onValidate(mSourceId);
  }

  public interface ValidateCallback {
    void onValidate(int sourceId);
  }
}
