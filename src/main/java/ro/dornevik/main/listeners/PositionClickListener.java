/*
 * A click listener that keeps a fixed position and forwards each click, together with the clicked
 * view, to a PositionClickCallback.
 */
package ro.dornevik.main.listeners;

import android.view.View;

public final class PositionClickListener
    implements View.OnClickListener {
  final PositionClickCallback callback;
  final int position;

  public PositionClickListener(PositionClickCallback callback, int position) {
    this.callback = callback;
    this.position = position;
  }

  @Override
  public void onClick(View v) {
    callback.onItemClick(position, v);
  }

  public interface PositionClickCallback {
    void onItemClick(int pos, View v);
  }
}
