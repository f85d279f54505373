package sessions.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.internal.Intrinsics;

/**
 * SessionConfigSource implementation based on SDK manifest configuration. Reflects settings from
 * the AndroidManifest.xml file (if any).
 */
public final class ManifestSessionConfigSource implements SessionConfigSource {

    private static final String SESSIONS_ENABLED_KEY = "firebase_sessions_enabled";
    private static final String SESSIONS_RESTART_TIMEOUT_KEY = "firebase_sessions_sessions_restart_timeout";
    private static final String SESSIONS_SAMPLING_RATE_KEY = "firebase_sessions_sampling_rate";

    /**
     * Never null: it falls back to Bundle.EMPTY when the manifest declares no meta-data, so the
     * getters below need no null check.
     */
    private final Bundle metaData;

    public ManifestSessionConfigSource(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Bundle bundle;
        try {
            bundle = context.getPackageManager()
                    .getApplicationInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData;
            this.metaData = bundle == null ? Bundle.EMPTY : bundle;
        } catch (Throwable thrown) {
            // Checked exceptions such as PackageManager.NameNotFoundException are rethrown
            // unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Nullable
    @Override
    public Boolean getSessionEnabled() {
        // The key is checked first because getBoolean returns false for a missing key. Null means
        // "not set in the manifest".
        return metaData.containsKey(SESSIONS_ENABLED_KEY)
                ? Boolean.valueOf(metaData.getBoolean(SESSIONS_ENABLED_KEY))
                : null;
    }

    @Nullable
    @Override
    public Duration getSessionRestartTimeout() {
        // The manifest value is read as whole seconds; for example, 1800 gives a 30-minute
        // timeout.
        return metaData.containsKey(SESSIONS_RESTART_TIMEOUT_KEY)
                ? boxDuration(DurationKt.toDuration(
                metaData.getInt(SESSIONS_RESTART_TIMEOUT_KEY), DurationUnit.SECONDS))
                : null;
    }

    @Nullable
    @Override
    public Double getSessionSamplingRate() {
        // Returns null when the key is absent, so an absent key is not read as a rate of 0.0.
        return metaData.containsKey(SESSIONS_SAMPLING_RATE_KEY)
                ? Double.valueOf(metaData.getDouble(SESSIONS_SAMPLING_RATE_KEY))
                : null;
    }

    @Override
    public Object load(Continuation<? super Unit> continuation) {
        return SessionConfigSource.DefaultImpls.load(this, continuation);
    }

    // Duration is a Kotlin value class: Java holds it as a raw long, and only its box-impl method
    // (a name Java source can't write) turns that long into a Duration object.
    private static Duration boxDuration(long rawValue) {
        try {
            return (Duration) Duration.class.getMethod("box-impl", long.class).invoke(null, rawValue);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Rethrows the given throwable unchanged, without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
