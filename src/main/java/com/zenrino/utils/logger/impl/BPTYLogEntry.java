/*
 * Holds one structured log record that a log4j layout turns into JSON through Gson, and also
 * renders it as a short text line in toString. Callers get an instance from a factory that fixes
 * the entry type, fill the message part through the setEntry overloads, and pass the instance as
 * the log message. The layout then adds environment, host and application through
 * setAppEnvProperties, and level, logger name, throwable, time, thread and source IP through
 * setInternalProperties. The nested Entry and Application become nested JSON objects, and fields
 * left null are dropped by Gson's default settings.
 */
package com.zenrino.utils.logger.impl;

import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Layout;
import org.apache.log4j.lf5.LogLevel;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class BPTYLogEntry {
	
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
	/**
	 * Free-form key/value pairs, serialized as a nested JSON object and listed in toString;
	 * setContext keeps the given map itself, not a copy.
	 */
	private Map<String, Object> context;

	private class Entry {
		private EntryType type = EntryType.NONE; //entry type e.g. function/technical
		private String correlation; //correlationId
		private String useCase; //use case group
		private String level; // log level
		/**
		 * Written to JSON under the key class and holds the logger name or the caller's class
		 * name.
		 */
		@SerializedName("class")
		private String clazz;
		private String message; // message
		private String throwable;
		/**
		 * Simple class names of the throwable and its causes, outermost first; null when the event
		 * has no throwable.
		 */
		private String[] throwableHierarchy;

		public Entry(EntryType type) {
			this.type = type;
		}

		public void setCorrelation(String correlation) {
			this.correlation = correlation;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public void setClazz(String clazz) {
			this.clazz = clazz;
		}

		public void setUseCase(String useCase) {
			this.useCase = useCase;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public EntryType getType() {
			return type;
		}

		public void setType(EntryType type) {
			this.type = type;
		}

		public String getCorrelation() {
			return correlation;
		}

		public String getUseCase() {
			return useCase;
		}

		public String getMessage() {
			return message;
		}

		public String getThrowable() {
			return throwable;
		}

		public void setThrowable(String throwable) {
			this.throwable = throwable;
		}

		public String[] getThrowableHierarchy() {
			return throwableHierarchy;
		}

		public void setThrowableHierarchy(String[] throwableHierarchy) {
			this.throwableHierarchy = throwableHierarchy;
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
	 * Instances come only from the static factories below.
	 */
	private BPTYLogEntry(EntryType type) {
		entry = new Entry(type);
	}
	
	public static BPTYLogEntry getFuncEntry() {
		return new BPTYLogEntry(EntryType.FUNC);
	}

	public static BPTYLogEntry getTechEntry() {
		return new BPTYLogEntry(EntryType.TECH);
	}

	/**
	 * The layout uses this for plain messages and for its fallback record; type NONE still shows
	 * in toString as type:NONE.
	 */
	public static BPTYLogEntry getLegacyEntry() {
		return new BPTYLogEntry(EntryType.NONE);
	}

	public void setAppEnvProperties(String env, String host, String appName, String appVersion) {
		this.env = env;
		this.host = host;
		this.app = new Application(appName, appVersion);
	}

	public void setInternalProperties(LoggingEvent logEvent) {
		// Level.toString gives the level name, e.g. INFO, and the logger name is stored as the
		// class.
		entry.setLevel(logEvent.getLevel().toString());
		entry.setClazz(logEvent.getLoggerName());
		entry.setThrowable(formatThrowable(logEvent.getThrowableStrRep()));
		entry.setThrowableHierarchy(formatThrowableHierarchy(logEvent.getThrowableInformation()));
		// timeStamp is epoch milliseconds, so e.g. 0 formats as 1970-01-01T00:00:00.000Z.
		this.ts = dateFormatter.format(Instant.ofEpochMilli(logEvent.timeStamp));
		this.thread = logEvent.getThreadName();
		setSourceIP(thread);
	}
	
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
	 * Fills level, class and a current-time stamp without needing a LoggingEvent, which the
	 * layout's fallback path relies on.
	 */
	public void setBasicProperties(LogLevel level, String clazz) {
		entry.setLevel(level.toString());
		entry.setClazz(clazz);
		this.ts = dateFormatter.format(Instant.now());
	}

	/**
	 * Argument order differs between overloads: here correlation comes first and group second,
	 * while the three-argument form takes group, message, correlation.
	 */
	public void setEntry(String correlation, String group, String message, Map<String, Object> context) {
		entry.setCorrelation(correlation);
		entry.setUseCase(group);
		entry.setMessage(message);
		setContext(context);
	}
	
	public void setEntry(String group, String message, String correlation) {
		entry.setCorrelation(correlation);
		entry.setUseCase(group);
		entry.setMessage(message);
	}

	public Map<String, Object> getContext() {
		return context;
	}

	public void setContext(Map<String, Object> context) {
		this.context = context;
	}

	/**
	 * Leaves the use case and context as they were.
	 */
	public void setEntry(String correlation, String message) {
		entry.setCorrelation(correlation);
		entry.setMessage(message);
	}
	
	@Override
	public String toString() {
		// Builds e.g. done [correlation:c1, group:g, type:FUNC, {k:v, }]; a null message appears
		// as the text null, and each part is skipped when null or empty.
		String serialEntry = entry.getMessage();
		serialEntry += " [";
		if (entry.getCorrelation() != null && !entry.getCorrelation().isEmpty())
			serialEntry += "correlation:" + entry.getCorrelation();
		if (entry.getUseCase() != null && !entry.getUseCase().isEmpty())
			serialEntry += ", group:" + entry.getUseCase();
		// An enum name is never empty, so the type part appears whenever a type is set.
		if (entry.getType() != null && !entry.getType().toString().isEmpty())
			serialEntry += ", type:" + entry.getType();
		if (getContext() != null && !getContext().isEmpty()) {
			serialEntry += ", {";
			for (String key : getContext().keySet())
				serialEntry += key + ":" + getContext().get(key) + ", ";
			serialEntry += "}";
		}
		serialEntry += "]";
		return serialEntry;
	}

	/**
	 * Joins the rendered stack lines, each followed by the platform line separator; returns null
	 * for no lines so the JSON omits the field.
	 */
	private String formatThrowable(String[] throwableRep) {
		if(throwableRep != null && throwableRep.length > 0) {
			String formattedString = "";
			for (String line : throwableRep) {
				formattedString += line + Layout.LINE_SEP;
			}
			return formattedString;
		}
		return null;
	}

	private String[] formatThrowableHierarchy(ThrowableInformation info) {
		if(info != null && info.getThrowable() != null) {
			List<String> lst = new ArrayList<String>();
			buildThrowableHierarchy(info.getThrowable(), lst);
			return lst.toArray(new String[0]);
		}
		return null;
	}

	/**
	 * Recurses down the cause chain, e.g. an IllegalStateException caused by an IOException gives
	 * [IllegalStateException, IOException].
	 */
	private void buildThrowableHierarchy(Throwable th, List<String> lst) {
		if(th != null) {
			lst.add(th.getClass().getSimpleName());
			buildThrowableHierarchy(th.getCause(), lst);
		}
	}

	public void setMessage(String message) {
		entry.setMessage(message);
	}

	public String getUsecase() {
		return entry.getUseCase();
	}

	public String getMessage() {
		return entry.getMessage();
	}

	public String getCorrelationId() {
		return entry.getCorrelation();
	}
}
