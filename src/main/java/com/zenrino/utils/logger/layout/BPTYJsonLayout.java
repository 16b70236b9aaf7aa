/*
 * Log4j layout that writes each event as one line of JSON made by Gson. Entry objects logged as
 * the message are completed with the configured environment, host and application and with the
 * event's own details, then serialized. Any other message is wrapped in a legacy entry holding its
 * toString text. The four settings come from the bean setters below and are copied into each entry
 * at format time.
 */
package com.zenrino.utils.logger.layout;

import com.zenrino.utils.logger.impl.BPTYLogEntry;
import com.zenrino.utils.logger.impl.BPTYMetricEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.lf5.LogLevel;
import org.apache.log4j.spi.LoggingEvent;

public class BPTYJsonLayout extends PatternLayout {

	private final Gson jsonBuilder = new GsonBuilder().create();
	private String environment, host, appName, appVersion;
	
	@Override
	public void activateOptions() {
	}

	@Override
	public String format(LoggingEvent event) {
		Object obj = null;
		try {
			// The logged object is filled in place, so an entry logged twice carries the values of
			// the latest call.
			if (BPTYLogEntry.class.isInstance(event.getMessage())) {
				//Using BPTYLogEntry
				BPTYLogEntry le = (BPTYLogEntry)event.getMessage();
				le.setAppEnvProperties(environment, host, appName, appVersion);
				le.setInternalProperties(event);
				obj = le;
			} else if(BPTYMetricEntry.class.isInstance(event.getMessage())) {
				//Using BPTYMetricEntry
				BPTYMetricEntry le = (BPTYMetricEntry)event.getMessage();
				le.setAppEnvProperties(environment, host, appName, appVersion);
				le.setInternalProperties(event);
				obj = le;
			} else {
				//Legacy processing
				BPTYLogEntry le = BPTYLogEntry.getLegacyEntry();
				le.setAppEnvProperties(environment, host, appName, appVersion);
				le.setInternalProperties(event);
				if(event.getMessage() != null) {
					// A null message leaves the entry message null, so Gson omits it.
					le.setEntry(null, null, event.getMessage().toString(), null);
				}
				obj = le;
			}
		} catch (Throwable t) {
			//Fallback mechanism so we can be sure at least an entry will appear in the
			// log
			BPTYLogEntry le = BPTYLogEntry.getLegacyEntry();
			// Any failure above falls back to a WARN entry whose message holds the error text and
			// the event as rendered by the inherited pattern layout.
			le.setBasicProperties(LogLevel.WARN, this.getClass().getCanonicalName());
			String msg = "Error caught in Layout.format(): " + t.toString() + Layout.LINE_SEP;
			le.setEntry("", msg + super.format(event));
			obj = le;
		}

		// Gson's default output is compact with no raw newlines, so the separator yields one
		// record per line.
		return jsonBuilder.toJson(obj) + Layout.LINE_SEP;
	}

	@Override
	public boolean ignoresThrowable() {
		// Returning false tells appenders that this layout handles throwables, so they do not
		// print the stack trace again after the JSON line.
		return false;
	}

	public void setEnvironment(String env) {
		this.environment = env;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
