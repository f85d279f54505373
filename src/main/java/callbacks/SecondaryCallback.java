/*
 * Callback that receives a Photo result.
 */
package callbacks;

import model.Photo;

public interface SecondaryCallback {
  void onSecondaryResult(Photo photo);
}
