package exposure;

/**
 * Marks the activity that hosts app.exposure.ExposureFragment; the fragment checks its host
 * against this type when it sets up its views.
 */
public interface ExposureCallback {
}
