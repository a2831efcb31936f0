package com.lansarix.api.telemetry;

import java.util.List;

/**
 * Receives the telemetry events the Origin web app gathers.
 */
public interface TelemetryListener {
	void sendTelemetry(List<TelemetryEvent> events);
}
