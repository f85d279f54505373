package sessions.config;

import kotlin.time.Duration;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * Source of session settings.
 */
public interface SessionConfigSource {
    /** Loads the settings; the default implementation does nothing. */
    Object load(Continuation<? super Unit> continuation);

    /**
     * Whether sessions are enabled.
     */
    Boolean getSessionEnabled();

    /**
     * Timeout after which a new session is started.
     */
    Duration getSessionRestartTimeout();

    /**
     * Sampling rate for sessions.
     */
    Double getSessionSamplingRate();

    /**
     * Holds the default body of load, which finishes at once by returning Unit.INSTANCE.
     * ManifestSessionConfigSource delegates to it because it has nothing to load.
     */
    public final class DefaultImpls {
        public static Object load(
                SessionConfigSource source, Continuation<? super Unit> continuation) {
            return Unit.INSTANCE;
        }
    }
}
