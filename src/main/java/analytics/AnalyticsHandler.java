/*
 * Connects event subscribers and event logging to an analytics connector that may only become
 * available later. Until the deferred provider delivers the connector, logged events go to the
 * logger passed in and subscribers register with the initial event source. When that source is a
 * DefaultEventSource, subscribers are also recorded in pendingSubscribers. Once the connector
 * arrives, onAnalyticsAvailable registers an AnalyticsEventListener and, under the handler's lock,
 * moves the recorded subscribers to an EventForwarder and swaps sink and logger for the new
 * bridges. The objects returned by the two create methods delegate through this handler, so
 * callers keep working across the swap.
 */
package analytics;

import android.os.Bundle;

import connector.AnalyticsConnector;

import events.ConnectorEventLogger;
import events.DefaultEventLogger;
import events.EventForwarder;
import events.EventLogger;
import events.TimeoutEventLogger;

import eventsource.DefaultEventSource;
import eventsource.EventSource;
import eventsource.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import logging.Logger;

import provider.DeferredProvider;
import provider.Provider;

public class AnalyticsHandler {

	private final DeferredProvider<AnalyticsConnector> analyticsProvider;
	private final List<Subscriber> pendingSubscribers;
	/**
	 * Volatile so that replacements made in onAnalyticsAvailable are seen by logEvent, which reads
	 * logger without taking the lock.
	 */
	private volatile EventSource sink;
	private volatile EventLogger logger;

	public AnalyticsHandler(DeferredProvider<AnalyticsConnector> analyticsProvider) {
		this(analyticsProvider, new DefaultEventSource(), new DefaultEventLogger());
	}

	private void registerSubscriber(Subscriber subscriber) {

			// Sharing the lock with onAnalyticsAvailable means a subscriber is either recorded
			// before the move to the forwarder or registered directly on the new sink.
			synchronized (this) {
				// Until analytics is available, remember subscribers so they can be moved to the live source
				if (sink instanceof DefaultEventSource) {
					pendingSubscribers.add(subscriber);
				}
				sink.register(subscriber);
			}

	}

	private void onAnalyticsAvailable(Provider provider) {
		Logger.getLogger().debug("AnalyticsConnector now available.");
		AnalyticsConnector analyticsConnector = (AnalyticsConnector) provider.get();
		ConnectorEventLogger analyticsConnectorBridge = new ConnectorEventLogger(analyticsConnector);
		AnalyticsEventListener analyticsEventListener =
				new AnalyticsEventListener();
		// If neither origin can be registered, sink and logger stay as they were and the recorded
		// subscribers are not moved.
		if (registerCrashlyticsListener(analyticsConnector, analyticsEventListener) != null) {
			Logger.getLogger().debug("Registered Firebase Analytics listener.");
			EventForwarder subscriberBridge = new EventForwarder();
			TimeoutEventLogger queueBridge =
					new TimeoutEventLogger(analyticsConnectorBridge, 500, TimeUnit.MILLISECONDS);
			synchronized (this) {
				for (Subscriber subscriber : pendingSubscribers) {
					subscriberBridge.register(subscriber);
				}
				// Events whose origin is "clx" go to the timeout logger, and all other events go
				// to the subscriber forwarder.
				analyticsEventListener.setCrashSink(subscriberBridge);
				analyticsEventListener.setClxSink(queueBridge);
				sink = subscriberBridge;
				logger = queueBridge;
			}
		} else {
			Logger.getLogger().warn( "Could not register Firebase Analytics listener; a listener is already registered.");
		}
	}

	private static AnalyticsConnector.ListenerHandle registerCrashlyticsListener(AnalyticsConnector connector,
																	   AnalyticsEventListener listener) {
		AnalyticsConnector.ListenerHandle registration =
				connector.registerListener("clx", listener);
		if (registration == null) {
			Logger.getLogger().debug( "Could not register AnalyticsConnectorListener with Crashlytics origin.");
			registration =
					connector.registerListener("crash", listener);
			if (registration != null) {
				Logger.getLogger().warn( "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
			}
		}
		return registration;
	}

	public AnalyticsHandler(DeferredProvider<AnalyticsConnector> analyticsProvider, EventSource sink,
					 EventLogger analyticsEventLogger) {
		this.analyticsProvider = analyticsProvider;
		this.sink = sink;
		this.pendingSubscribers = new ArrayList<>();
		this.logger = analyticsEventLogger;

		registerConnector();
	}

	private void registerConnector() {
		// Called last in the constructor, so every field the callback uses is already assigned.
		this.analyticsProvider.whenAvailable(this::onAnalyticsAvailable);
	}

	private void logEvent(String name, Bundle params) {
		logger.logEvent(name, params);
	}


	public EventLogger createEventLogger() {
		// Returns a method reference rather than the current logger, so callers pick up the logger
		// swapped in later.
		return this::logEvent;
	}


	public EventSource createSubscriber() {
		return this::registerSubscriber;
	}
}
