package sessions.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;

import dd.Duration;
import dd.DurationKt;
import dd.DurationUnit;

import ic.Unit;

import lc.Continuation;

import uc.Intrinsics;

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
        Intrinsics.e(context, "context");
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
                ? Duration.l(DurationKt.toDuration(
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

    // Rethrows the given throwable unchanged, without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
