/*
 * Callback that receives a LocalPhoto result.
 */
package callbacks;

import photo.LocalPhoto;

public interface PrimaryCallback {
  void onPrimaryResult(LocalPhoto photo);
}
