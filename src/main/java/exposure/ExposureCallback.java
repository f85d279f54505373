package exposure;

/**
 * Marks the activity that hosts the double-exposure editor (app.exposure.ExposureFragment); the
 * editor reaches its host through the cut list and background callbacks.
 */
public interface ExposureCallback {
}
