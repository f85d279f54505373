package sessions.config;

import kotlin.Unit;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.json.JSONObject;

import kotlin.jvm.functions.Function2;

/**
 * Fetches settings for sessions.
 */
public interface SessionSettingsFetcher {
    /** Performs a fetch with the given headers, handing a JSON result or a message to the matching callback. */
    Object fetchSettings(
            Map<String, String> headersBuilder,
            Function2<? super JSONObject, ? super Continuation<? super Unit>, ?> onSuccess,
            Function2<? super String, ? super Continuation<? super Unit>, ?> onFailure, Continuation<? super Unit> continuation);
}
