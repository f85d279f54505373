/*
 * Immutable value holder for five settings: the enabled flag, sampling rate, restart timeout,
 * cache duration and cache update time. Any field may be null. equals and hashCode compare all
 * five with null-safe equality, so two instances with the same values, nulls included, are equal
 * and hash alike.
 */
package sessions.config;

import kotlin.jvm.internal.Intrinsics;

/**
 * Data model for storing the settings values for the Sessions SDK.
 */

public final class SessionConfigs {
    /**
     * Each field is a boxed type, so null is a possible value, separate from false or zero.
     */
    private final Boolean sessionEnabled;
    private final Double sessionSamplingRate;
    private final Integer sessionRestartTimeout;
    private final Integer cacheDuration;
    private final Long cacheUpdatedTime;

    /**
     * Stores its arguments as given, with no range or null checks.
     */
    public SessionConfigs(Boolean sessionEnabled, Double sessionSamplingRate, Integer sessionRestartTimeout, Integer cacheDuration, Long cacheUpdatedTime) {
        this.sessionEnabled = sessionEnabled;
        this.sessionSamplingRate = sessionSamplingRate;
        this.sessionRestartTimeout = sessionRestartTimeout;
        this.cacheDuration = cacheDuration;
        this.cacheUpdatedTime = cacheUpdatedTime;
    }

    public final Integer getCacheDuration() {
        return this.cacheDuration;
    }

    public final Long getCacheUpdatedTime() {
        return this.cacheUpdatedTime;
    }

    public final Boolean getSessionEnabled() {
        return this.sessionEnabled;
    }

    public final Integer getSessionRestartTimeout() {
        return this.sessionRestartTimeout;
    }

    public final Double getSessionSamplingRate() {
        return this.sessionSamplingRate;
    }

    /**
     * Fields are compared in declaration order and the first difference returns false.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof SessionConfigs)) {
            return false;
        } else {
            SessionConfigs other2 = (SessionConfigs) other;
            // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals.
            if (!Intrinsics.areEqual(this.sessionEnabled, other2.sessionEnabled)) {
                return false;
            } else if (!Intrinsics.areEqual(this.sessionSamplingRate, other2.sessionSamplingRate)) {
                return false;
            } else if (!Intrinsics.areEqual(
                    this.sessionRestartTimeout, other2.sessionRestartTimeout)) {
                return false;
            } else if (!Intrinsics.areEqual(this.cacheDuration, other2.cacheDuration)) {
                return false;
            } else if (!Intrinsics.areEqual(this.cacheUpdatedTime, other2.cacheUpdatedTime)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Uses the usual multiply-by-31 fold over all five fields, with a null field counted as 0. For
     * example, sessionEnabled TRUE (hash 1231) and all other fields null gives 1231*31=38161, then
     * 1182991, then 36672721, then 1136854351, plus 0 for cacheUpdatedTime.
     */
    @Override
    public int hashCode() {
        // The multiply comes after the add in each step, so the last field is added without a
        // final *31.
        int result = (this.sessionEnabled == null ? 0 : this.sessionEnabled.hashCode()) * 31;
        result = (result
                + (this.sessionSamplingRate == null ? 0 : this.sessionSamplingRate.hashCode()))
                * 31;
        result = (result
                + (this.sessionRestartTimeout == null ? 0 : this.sessionRestartTimeout.hashCode()))
                * 31;
        result = (result + (this.cacheDuration == null ? 0 : this.cacheDuration.hashCode())) * 31;
        return result + (this.cacheUpdatedTime == null ? 0 : this.cacheUpdatedTime.hashCode());
    }

    /**
     * Lists all five fields, printing null for any that are unset.
     */
    @Override
    public String toString() {
        return "SessionConfigs(sessionEnabled=" + sessionEnabled + ", sessionSamplingRate=" + sessionSamplingRate
                + ", sessionRestartTimeout=" + sessionRestartTimeout + ", cacheDuration=" + cacheDuration
                + ", cacheUpdatedTime=" + cacheUpdatedTime + ")";
    }
}
