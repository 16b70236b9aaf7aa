/*
 * Holds one timing or counter measurement that the log4j layout serializes to JSON with Gson,
 * sharing the envelope of environment, host, thread, source IP, timestamp, application and context
 * used by log records. A timer starts with setEntry, which records group, an initial value and
 * correlation and marks the step BEGIN. setStep and setEnd then overwrite that same value and
 * step, so each call describes one point of the timing and must be logged before the next call
 * replaces it. A counter sets its value through setCount, and the layout fills the envelope when
 * the entry is logged.
 */
package com.zenrino.utils.logger.impl;

import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.apache.log4j.lf5.LogLevel;
import org.apache.log4j.spi.LoggingEvent;

public class BPTYMetricEntry {
	
	/**
	 * Shared by every instance, which is safe as DateTimeFormatter is immutable; it formats in UTC
	 * so the literal 'Z' suffix matches the formatted time.
	 */
	private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	private String env; //environment
	private String host; //host running it
	private String thread; //thread making log entry
	private String sourceIp; //source IP update from thread
	@SerializedName("@timestamp")
	private String ts; //timestamp
	private Application app; //app details
	private Entry entry; //log entry
	private Map<String, Object> context;

	private class Entry {
		private EntryType type = EntryType.NONE; //entry type e.g. timer/counter
		private String correlation; //correlationId
		private String useCase; //use case group
		/**
		 * Elapsed time for a timer step or the count for a counter; starts at 0 and, being a
		 * primitive, is always written to JSON.
		 */
		private long value; //time taken or count
		private String step; //Step identifier
		@SerializedName("class")
		private String clazz;
		private String message; // message
		/**
		 * Starts at -1 and stays so until setStatus is called; as a primitive it always appears in
		 * the JSON.
		 */
		private int status = -1;

		public Entry(EntryType type) {
			this.type = type;
		}

		public void setClazz(String clazz) {
			this.clazz = clazz;
		}

		public EntryType getType() {
			return type;
		}

		public void setType(EntryType type) {
			this.type = type;
		}

		public String getUseCase() {
			return useCase;
		}

		public void setUseCase(String useCase) {
			this.useCase = useCase;
		}

		public long getValue() {
			return value;
		}

		public void setValue(long value) {
			this.value = value;
		}

		public String getStep() {
			return step;
		}

		public void setStep(String step) {
			this.step = step;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		public String getCorrelation() {
			return correlation;
		}

		public void setCorrelation(String correlation) {
			this.correlation = correlation;
		}
		
	}

	private class Application {
		private String name;
		private String version;

		public Application(String name, String version) {
			this.name = name;
			this.version = version;
		}

		public String getName() {
			return name;
		}

		public String getVersion() {
			return version;
		}
	}

	/**
	 * Instances come only from the two factories.
	 */
	private BPTYMetricEntry(EntryType type) {
		entry = new Entry(type);
	}

	public static BPTYMetricEntry getTimerEntry() {
		return new BPTYMetricEntry(EntryType.TIMER);
	}

	public static BPTYMetricEntry getCounterEntry() {
		return new BPTYMetricEntry(EntryType.COUNTER);
	}

	public void setAppEnvProperties(String env, String host, String appName, String appVersion) {
		this.env = env;
		this.host = host;
		this.app = new Application(appName, appVersion);
	}

	/**
	 * Unlike log records, no level or throwable is copied from the event, only the class, event
	 * time, thread and source IP.
	 */
	public void setInternalProperties(LoggingEvent logEvent) {
		entry.setClazz(logEvent.getLoggerName());
		this.ts = dateFormatter.format(Instant.ofEpochMilli(logEvent.timeStamp));
		this.thread = logEvent.getThreadName();
		setSourceIP(thread);
	}
	
	/**
	 * Same parsing as for log records: the text after the last hyphen of a thread name containing
	 * RMI TCP Connection becomes sourceIp.
	 */
	private void setSourceIP(String threadName) {
		try {
			if(threadName != null && threadName.trim().length() > 0) {
				int index = threadName.indexOf("RMI TCP Connection");
				if(index != -1) {
					int tempIndex = threadName.lastIndexOf("-");
					if(tempIndex != -1) {
						sourceIp = threadName.substring(tempIndex + 1);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the class and a current-time stamp.
	 */
	public void setBasicProperties(LogLevel level, String clazz) {
		entry.setClazz(clazz);
		this.ts = dateFormatter.format(Instant.now());
	}

	public Map<String, Object> getContext() {
		return context;
	}

	public void setContext(Map<String, Object> context) {
		this.context = context;
	}

	/**
	 * Starts a timer at step BEGIN; e.g. setEntry("checkout", 0, "c1"), then setStep("pay", 40),
	 * then setEnd(120) leave value 120 and step END.
	 */
	public void setEntry(String group, long value, String correlation) {
		entry.setUseCase(group);
		entry.setValue(value);
		entry.setCorrelation(correlation);
		entry.setStep("BEGIN");
	}
	
	public void setStep(String stepName, long timeTaken) {
		entry.setValue(timeTaken);
		entry.setStep(stepName);
	}

	public void setEnd(long timeTaken) {
		entry.setValue(timeTaken);
		entry.setStep("END");
	}
	
	/**
	 * Only the value changes; step stays null unless setEntry or a step method was called.
	 */
	public void setCount(long count) {
		entry.setValue(count);
	}

	public void setMessage(String message) {
		entry.setMessage(message);		
	}
	
	public void setStatus(int status) {
		entry.setStatus(status);		
	}

	@Override
	public String toString() {
		// Gives e.g. " [type:TIMER, useCase:checkout, value:120]" with a leading space; value is
		// shown only when a use case is set, and each context pair ends with a comma.
		StringBuilder sb = new StringBuilder();
		sb.append(" [");
		if (entry.getType() != null && !entry.getType().toString().isEmpty())
			sb.append("type:").append(entry.getType().name());
		if (entry.getUseCase() != null && !entry.getUseCase().isEmpty())
			sb.append(", useCase:").append(entry.getUseCase()).append(", value:").append(entry.getValue());
		if (getContext() != null && !getContext().isEmpty()) {
			sb.append(", {");
			for (String key : getContext().keySet())
				sb.append(key).append(":").append(getContext().get(key)).append(",");
			sb.append("}");
		}
		sb.append("]");
		return sb.toString();
	}

}
