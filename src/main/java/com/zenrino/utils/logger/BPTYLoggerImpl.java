package com.zenrino.utils.logger;

import com.zenrino.utils.logger.impl.BPTYLogEntry;
import com.zenrino.utils.logger.impl.BPTYMetricEntry;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Logger which creates and properly fills logentry for each use case.
 *
 */
public class BPTYLoggerImpl implements IBPTYLogger {

    private final Logger logger;
    /**
     * One entry is reused for every log call, and each call overwrites its message before passing
     * it to log4j.
     */
    private final BPTYLogEntry entry;
    private static final String SEPARATOR = "-";

    /**
     * Null until the first property is added. Once created, the same map is shared by reference
     * with the log entry, the timer entry and every counter entry.
     */
    private Map<String, Object> context;

    private long startTime = 0;
    private long stepStartTime = 0;

    private BPTYMetricEntry timerEntry;
    private String useCase;
    private String correlation;

    BPTYLoggerImpl(Logger logger, String useCase, String correlation) {
        this.logger = logger;
        this.useCase = useCase;
        this.correlation = correlation;
        this.entry = getLogEntry();
        // Must run after useCase and correlation are set, because it builds the timer entry from
        // them. The timer entry gets a null context here, since no property exists yet.
        startTimer();
    }

    /**
     * Adds properties
     *
     * @param key
     * @param value
     * @return LoggerImpl
     */
    @Override
    public IBPTYLogger addProperty(String key, String value) {
        // The map is created on first use and attached to the entry once, so later puts show up in
        // that entry. ConcurrentHashMap rejects null keys and values, which is why nulls are
        // skipped below.
        if (this.context == null) {
            this.context = new ConcurrentHashMap<String, Object>();
            this.entry.setContext(this.context);
        }
        if (key != null && value != null) {
            // Keys are lowercased, so "FE" and "fe" are the same property and the later value
            // wins.
            key = key.toLowerCase();
            this.context.put(key, value);
        }
        return this;
    }

    /**
     * Adds non index properties
     *
     * @param key
     * @param value
     * @return LoggerImpl
     */
    @Override
    public IBPTYLogger addNonIndexProperty(String key, String value) {
        if (this.context == null) {
            this.context = new ConcurrentHashMap<String, Object>();
            this.entry.setContext(this.context);
        }
        if (key != null && value != null) {
            key = key.toLowerCase();
            // Non-index keys get an "_ni" suffix, e.g. "Region" is stored as "region_ni".
            this.context.put(key + "_ni", value);
        }
        return this;
    }

    /**
     * Adds numeric properties
     *
     * @param key
     * @param value
     * @return LoggerImpl
     */
    @Override
    public IBPTYLogger addProperty(String key, long value) {
        if (this.context == null) {
            this.context = new ConcurrentHashMap<String, Object>();
            this.entry.setContext(this.context);
        }
        if (key != null) {
            key = key.toLowerCase();
            // Numeric keys get a "-nu" suffix, e.g. ("Items", 5) is stored as "items-nu" -> 5.
            this.context.put(key + "-nu", value);
        }
        return this;
    }

    /**
     * Adds the log as debug
     *
     * @param objectToString
     */
    @Override
    public void debug(Object objectToString) {
        // The level check skips String.valueOf and the log call when debug is off. Error, warn and
        // fatal are always built.
        if (logger.isDebugEnabled()) {
            entry.setMessage(String.valueOf(objectToString));
            logger.debug(entry);
        }
    }

    /**
     * Adds message logs as debug
     *
     * @param message
     * @param objectToString
     */
    @Override
    public void debug(String message, Object objectToString) {
        if (logger.isDebugEnabled()) {
            // The message and the object are joined with "-", e.g. ("load", 42) gives "load-42". A
            // null object renders as "null".
            entry.setMessage(message + SEPARATOR + String.valueOf(objectToString));
            logger.debug(entry);
        }
    }

    /**
     * Adds the log as error
     *
     * @param objectToString
     */
    @Override
    public void error(Object objectToString) {
        entry.setMessage(String.valueOf(objectToString));
        logger.error(entry);
    }

    /**
     * Adds logs as error
     *
     * @param objectToString
     * @param t
     */
    @Override
    public void error(Object objectToString, Throwable t) {
        entry.setMessage(String.valueOf(objectToString));
        logger.error(entry, t);
    }

    /**
     * Adds message logs as error
     *
     * @param message
     * @param objectToString
     * @param t
     */
    @Override
    public void error(String message, Object objectToString, Throwable t) {
        entry.setMessage(message + SEPARATOR + String.valueOf(objectToString));
        logger.error(entry, t);
    }

    /**
     * Adds Info logs
     *
     * @param objectToString
     */
    @Override
    public void info(Object objectToString) {
        if (logger.isInfoEnabled()) {
            entry.setMessage(String.valueOf(objectToString));
            logger.info(entry);
        }
    }

    /**
     * Adds message logs as info
     *
     * @param message
     * @param objectToString
     */
    @Override
    public void info(String message, Object objectToString) {
        if (logger.isInfoEnabled()) {
            entry.setMessage(message + SEPARATOR + String.valueOf(objectToString));
            logger.info(entry);
        }
    }

    /**
     * Adds Warning logs
     *
     * @param objectToString
     */
    @Override
    public void warn(Object objectToString) {
        entry.setMessage(String.valueOf(objectToString));
        logger.warn(entry);
    }

    /**
     * Adds Warning logs
     *
     * @param objectToString
     * @param t
     */
    @Override
    public void warn(Object objectToString, Throwable t) {
        entry.setMessage(String.valueOf(objectToString));
        logger.warn(entry, t);
    }

    /**
     * Adds message logs as Warning
     *
     * @param message
     * @param objectToString
     * @param t
     */
    @Override
    public void warn(String message, Object objectToString, Throwable t) {
        entry.setMessage(message + SEPARATOR + String.valueOf(objectToString));
        logger.warn(entry, t);
    }

    /**
     * Adds Trace logs
     *
     * @param objectToString
     */
    @Override
    public void trace(Object objectToString) {
        if (logger.isTraceEnabled()) {
            entry.setMessage(String.valueOf(objectToString));
            logger.trace(entry);
        }
    }

    /**
     * Adds message logs as Trace
     *
     * @param message
     * @param objectToString
     */
    @Override
    public void trace(String message, Object objectToString) {
        if (logger.isTraceEnabled()) {
            entry.setMessage(message + SEPARATOR + String.valueOf(objectToString));
            logger.trace(entry);
        }
    }

    /**
     * Adds Fatal logs
     *
     * @param objectToString
     */
    @Override
    public void fatal(Object objectToString) {
        entry.setMessage(String.valueOf(objectToString));
        logger.fatal(entry);
    }

    /**
     * Adds Fatal logs
     *
     * @param objectToString
     * @param t
     */
    @Override
    public void fatal(Object objectToString, Throwable t) {
        entry.setMessage(String.valueOf(objectToString));
        logger.fatal(entry, t);
    }

    /**
     * Adds message logs as Fatal
     *
     * @param message
     * @param objectToString
     * @param t
     */
    @Override
    public void fatal(String message, Object objectToString, Throwable t) {
        entry.setMessage(message + SEPARATOR + String.valueOf(objectToString));
        logger.fatal(entry, t);
    }

    /**
     * Check if Debug logs are enabled
     *
     * @return boolean
     */
    @Override
    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    /**
     * Check if Info logs are enabled
     *
     * @return boolean
     */
    @Override
    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    /**
     * Check if Trace logs are enabled
     *
     * @return boolean
     */
    @Override
    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    /**
     * Remove property by key
     *
     * @param key
     * @return Logger
     */
    @Override
    public IBPTYLogger removeProperty(String key) {
        if (this.context != null && key != null) {
            // The key is used exactly as given, without lowercasing or a suffix. A property added
            // as ("FE", x) is removed with "fe", and a numeric one needs the "-nu" suffix.
            this.context.remove(key);
        }
        return this;
    }

    /**
     * Start Timer
     *
     * @return Logger
     */
    @Override
    public IBPTYLogger startTimer() {
        // Calling this again restarts both the total and the step measurement.
        initTimerEntryIfAbsent();
        startTime = System.currentTimeMillis();
        stepStartTime = System.currentTimeMillis();
        return this;
    }

    /**
     * Initiate if no Timer Object
     */
    private void initTimerEntryIfAbsent() {
        // After construction timerEntry is never null, so later calls take the else branch. That
        // branch re-attaches the context, which may have been created after the timer entry was
        // built with a null context.
        if (this.timerEntry == null) {
            this.timerEntry = getMetricEntry();
            startTime = System.currentTimeMillis();
            stepStartTime = System.currentTimeMillis();
        } else {
            this.timerEntry.setContext(this.context);
        }
    }

    /**
     * Start Steps time measurement
     *
     * @return Logger
     */
    @Override
    public IBPTYLogger startStep() {
        initTimerEntryIfAbsent();
        stepStartTime = System.currentTimeMillis();
        return this;
    }

    /**
     * End Steps time measurement
     *
     * @param stepName
     */
    @Override
    public void endStep(String stepName, int status) {
        initTimerEntryIfAbsent();
        // Elapsed milliseconds since the last startStep or startTimer, e.g. a start at 1000 and an
        // end at 1250 give 250. The step start is not reset here, so two endStep calls in a row
        // both measure from the same point.
        timerEntry.setStep(stepName, (System.currentTimeMillis() - stepStartTime));
        timerEntry.setStatus(status);
        // Timer entries are always logged at info level.
        this.logger.info(this.timerEntry);
    }

    /**
     * End Steps time measurement
     *
     * @param stepName
     */
    @Override
    public void endStep(String stepName) {
        initTimerEntryIfAbsent();
        timerEntry.setStep(stepName, (System.currentTimeMillis() - stepStartTime));
        timerEntry.setStatus(-1);
        this.logger.info(this.timerEntry);
    }

    /**
     * End timer measurement
     *
     * @param message
     */
    @Override
    public void endTimer(Object message, int status) {
        initTimerEntryIfAbsent();
        timerEntry.setMessage(String.valueOf(message));
        // Total milliseconds since construction or the last startTimer, regardless of any steps.
        timerEntry.setEnd((System.currentTimeMillis() - startTime));
        timerEntry.setStatus(status);
        this.logger.info(this.timerEntry);
    }

    /**
     * End timer measurement
     *
     * @param message
     */
    @Override
    public void endTimer(Object message) {
        initTimerEntryIfAbsent();
        timerEntry.setMessage(String.valueOf(message));
        timerEntry.setEnd((System.currentTimeMillis() - startTime));
        timerEntry.setStatus(-1);
        this.logger.info(this.timerEntry);
    }

    /**
     * Log Count
     *
     * @param count
     */
    @Override
    public void logCount(long count) {
        // Each count gets a new counter entry that shares the current context map.
        BPTYMetricEntry counterEntry = getCounterEntry();
        counterEntry.setContext(this.context);
        counterEntry.setCount(count);
        this.logger.info(counterEntry);
    }

    /**
     * Log message with count
     *
     * @param message
     * @param count
     */
    @Override
    public void logCount(String message, long count) {
        BPTYMetricEntry counterEntry = getCounterEntry();
        counterEntry.setContext(this.context);
        counterEntry.setMessage(message);
        counterEntry.setCount(count);
        this.logger.info(counterEntry);
    }

    /**
     * Create a Log entry for this use case and correlation.
     *
     * @return LogEntry
     */
    private BPTYLogEntry getLogEntry() {
        BPTYLogEntry entry = BPTYLogEntry.getFuncEntry();
        entry.setEntry(this.useCase, null, this.correlation);
        return entry;
    }

    /**
     * Create a Timer entry for this use case and correlation.
     *
     * @return BPTYMetricEntry
     */
    private BPTYMetricEntry getMetricEntry() {
        BPTYMetricEntry entry = BPTYMetricEntry.getTimerEntry();
        entry.setEntry(this.useCase, 0l, this.correlation);
        entry.setContext(this.context);
        return entry;
    }

    /**
     * Create a Counter entry for this use case and correlation.
     *
     * @return BPTYMetricEntry
     */
    private BPTYMetricEntry getCounterEntry() {
        BPTYMetricEntry entry = BPTYMetricEntry.getCounterEntry();
        entry.setEntry(this.useCase, 0l, this.correlation);
        entry.setContext(this.context);
        return entry;
    }

    /**
     * Add log context through implementing the log context interface. Interface allows
     * to set custom objects into the Map and wire automatically to the log context.
     *
     * @param context IBPTYLogContext
     * @return IBPTYLogger
     */
    @Override
    public IBPTYLogger addContext(IBPTYLogContext context) {
        if (context != null) {
            addContext(context.getLogContextMap());
        }
        return this;
    }

    /**
     * Values are routed by type to the matching addProperty, so keys are lowercased and numbers
     * get the "-nu" suffix. Null values are skipped.
     */
    @Override
    public IBPTYLogger addContext(Map<String, Object> contextMap) {
        if (contextMap != null) {
            for (Map.Entry<String, Object> mapEntry : contextMap.entrySet()) {
                Object value = mapEntry.getValue();
                if (value != null) {
                    if (value instanceof Number) {
                        // Numbers are truncated to long, e.g. the Double 3.9 becomes 3 under key
                        // "name-nu".
                        addProperty(mapEntry.getKey(), convertToLong(value).longValue());
                    } else if (value instanceof String) {
                        addProperty(mapEntry.getKey(), (String) value);
                    } else {
                        addProperty(mapEntry.getKey(), String.valueOf(value));
                    }
                }
            }
        }
        return this;
    }

    /**
     * Convert number value to long
     * Any other values are converted to a generic 0 value
     *
     * @param value Number
     * @return long
     */
    private static Long convertToLong(Object value) {
        // Floating types truncate toward zero (-3.9 gives -3). BigInteger keeps only its low 64
        // bits, and BigDecimal drops its fraction.
        if (value instanceof Long) {
            return Long.parseLong(value.toString());
        } else if (value instanceof Double) {
            return Double.valueOf(Double.parseDouble(value.toString())).longValue();
        } else if (value instanceof Float) {
            return Float.valueOf(Float.parseFloat(value.toString())).longValue();
        } else if (value instanceof Integer) {
            return Integer.valueOf(Integer.parseInt(value.toString())).longValue();
        } else if (value instanceof Short) {
            return Short.valueOf(Short.parseShort(value.toString())).longValue();
        } else if (value instanceof BigInteger) {
            return new BigInteger(value.toString()).longValue();
        } else if (value instanceof BigDecimal) {
            return new BigDecimal(value.toString()).longValue();
        } else if (value instanceof Byte) {
            return Byte.valueOf(Byte.parseByte(value.toString())).longValue();
        }
        // Any Number subclass not listed above is recorded as 0.
        return 0l;
    }
}
