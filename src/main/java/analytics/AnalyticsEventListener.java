/*
 * Receives messages from an analytics connector and routes each named event to one of two
 * receivers, chosen by the "_o" value inside its parameters. onMessage drops null messages and
 * unnamed events, and substitutes an empty Bundle when parameters are missing. dispatchEvent picks
 * the receiver, and forwardEvent skips delivery while that receiver is still unset.
 */
package analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;

import events.EventReceiver;

import java.util.Locale;

import logging.Logger;

class AnalyticsEventListener implements AnalyticsConnector.Listener {
	private EventReceiver clxSink;
	private EventReceiver crashSink;

	private void dispatchEvent(String name, Bundle params) {
		// Any origin other than "clx", including a missing "_o" key, goes to crashSink.
		EventReceiver sink = "clx".equals(params.getString("_o")) ? clxSink : crashSink;
		forwardEvent(sink, name, params);
	}

	@Override
	public void onMessage(int origin, Bundle eventParams) {
		Logger.getLogger().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", origin, eventParams));
		if (eventParams == null) {
			return;
		}

		String eventName = eventParams.getString("name");
		if (eventName != null) {
			Bundle params = eventParams.getBundle("params");

			dispatchEvent(eventName, params != null ? params : new Bundle());
		}
	}

	private static void forwardEvent(EventReceiver sink, String name,
											Bundle eventParams) {
		if (sink == null) {
			return;
		}
		sink.onEvent(name, eventParams);
	}

	/**
	 * Set the sink that receives events whose "_o" origin is not "clx".
	 */
	public void setCrashSink(EventReceiver crashSink) {
		this.crashSink = crashSink;
	}

	/**
	 * Set the sink that receives events whose "_o" origin is "clx".
	 */
	public void setClxSink(EventReceiver analyticsSink) {
		this.clxSink = analyticsSink;
	}
}
