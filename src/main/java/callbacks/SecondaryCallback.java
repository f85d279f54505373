package callbacks;

import photo.Photo;

/**
 * Called with the Photo result.
 */
public interface SecondaryCallback {
  void onSecondaryResult(Photo photo);
}
