package callback;

import android.view.View;

/**
 * The click listener that the data-binding compiler generates for each app: it hands a click to
 * the binding that created it, with the id of the view's expression.
 */
public final class ClickListener implements View.OnClickListener {
  final Handler mListener;
  final int mSourceId;

  public ClickListener(Handler listener, int sourceId) {
    mListener = listener;
    mSourceId = sourceId;
  }

  @Override
  public void onClick(View callbackArg_0) {
    mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
  }

  public interface Handler {
    void _internalCallbackOnClick(int sourceId, View callbackArg_0);
  }
}
