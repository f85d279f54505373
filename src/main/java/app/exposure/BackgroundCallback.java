/*
 * Callback through which the fragment tells its host that the background changed.
 */
package app.exposure;

public interface BackgroundCallback
{
	void onBackgroundChanged();
}
