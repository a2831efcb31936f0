package com.lansarix.api.telemetry;

/**
 * One telemetry event, read by Gson from the JSON the web app sends:
 * {@code {"type":1,"valueType01":2,"value01":"a","valueType02":3,"value02":"b","timestamp":"20240101_120000"}}.
 */
public class TelemetryEvent {
	private int type;
	private int valueType01;
	private String value01;
	private int valueType02;
	private String value02;
	private String timestamp;

	public int getType() {
		return type;
	}

	public int getValueType01() {
		return valueType01;
	}

	public String getValue01() {
		return value01;
	}

	public int getValueType02() {
		return valueType02;
	}

	public String getValue02() {
		return value02;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
}
