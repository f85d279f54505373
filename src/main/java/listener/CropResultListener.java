package listener;

/**
 * Told by CropperFragment when a crop has finished; the bitmap is in CropperFragment.croppedBitmap.
 */
public interface CropResultListener {
    void onCropFinished();
}
