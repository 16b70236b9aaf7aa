package com.zenrino.utils.logger;

import java.util.Map;

/**
 * In BPTYLoggerImpl, property keys are lowercased and null values are ignored. Numeric properties
 * get a "-nu" suffix and non-index properties an "_ni" suffix, and removeProperty expects the
 * stored form of the key. Debug, info and trace build their message only when their level is
 * enabled. Step and timer results are logged at info, and the timer starts when the entry is
 * created.
 */
public interface IBPTYLogger extends IBPTYLogConstants {

    /**
     * Add properties
     *
     * @param key Key
     * @param value Value
     * @return IBPTYLogger
     */
    public IBPTYLogger addProperty(String key, String value);

    /**
     * Add non index properties
     *
     * @param key Key
     * @param value Value
     * @return IBPTYLogger
     */
    public IBPTYLogger addNonIndexProperty(String key, String value);

    /**
     * add long properties
     *
     * @param key Key
     * @param value long Value
     * @return IBPTYLogger
     */
    public IBPTYLogger addProperty(String key, long value);

    /**
     * Add additional context with custom objects
     *
     * @param context IBPTYLogContext
     * @return IBPTYLogger
     */
    public IBPTYLogger addContext(IBPTYLogContext context);

    /**
     * Add additional context with a map containing values.
     * If it is a number, it will be added as long.
     * If it is a string, it will be added as String.
     * Any other object will be added as a String through String.valueOf().
     *
     * @param context Map<String, Object>
     * @return IBPTYLogger
     */
    public IBPTYLogger addContext(Map<String, Object> context);

    /**
     * Removes property by key
     * If the property does not exist, it will do nothing.
     * It will not mark entry invalid or anything.
     *
     * @param key Key
     * @return IBPTYLogger
     */
    public IBPTYLogger removeProperty(String key);

    /**
     * Logs the debug message
     *
     * @param objectToString Object
     */
    public void debug(Object objectToString);

    /**
     * Logs the debug message
     *
     * @param message custom message
     * @param objectToString Object
     */
    public void debug(String message, Object objectToString);

    /**
     * Logs the error message
     *
     * @param objectToString Object
     */
    public void error(Object objectToString);

    /**
     * Logs the error message and throwable object
     *
     * @param objectToString Object
     * @param t Throwable
     */
    public void error(Object objectToString, Throwable t);

    /**
     * Logs the error message and throwable object
     *
     * @param message custom message
     * @param objectToString Object
     * @param t Throwable
     */
    public void error(String message, Object objectToString, Throwable t);

    /**
     * Logs the info message
     *
     * @param objectToString Object
     */
    public void info(Object objectToString);

    /**
     * Logs the info message
     *
     * @param message custom message
     * @param objectToString Object
     */
    public void info(String message, Object objectToString);

    /**
     * Logs the warn message
     *
     * @param objectToString Object
     */
    public void warn(Object objectToString);

    /**
     * Logs the warn message
     *
     * @param objectToString Object
     * @param t Throwable
     */
    public void warn(Object objectToString, Throwable t);

    /**
     * Logs the warn message
     *
     * @param message custom message
     * @param objectToString Object
     * @param t Throwable
     */
    public void warn(String message, Object objectToString, Throwable t);

    /**
     * Logs the trace message
     *
     * @param objectToString Object
     */
    public void trace(Object objectToString);

    /**
     * Logs the trace message
     *
     * @param message custom message
     * @param objectToString Object
     */
    public void trace(String message, Object objectToString);

    /**
     * Logs the fatal message
     *
     * @param objectToString Object
     */
    public void fatal(Object objectToString);

    /**
     * Logs the fatal message and stacktrace
     *
     * @param objectToString Object
     * @param t Throwable
     */
    public void fatal(Object objectToString, Throwable t);

    /**
     * Logs the fatal message and stacktrace
     *
     * @param message custom message
     * @param objectToString Object
     * @param t Throwable
     */
    public void fatal(String message, Object objectToString, Throwable t);

    /**
     * Check to see if Debug is enabled
     *
     * @return boolean
     */
    public boolean isDebugEnabled();

    /**
     * Check to see if Info is enabled
     *
     * @return boolean
     */
    public boolean isInfoEnabled();

    /**
     * Check to see if Trace is enabled
     *
     * @return boolean
     */
    public boolean isTraceEnabled();

    /**
     * Start time measurement
     *
     * @return IBPTYLogger
     */
    public IBPTYLogger startTimer();

    /**
     * start step
     *
     * @return IBPTYLogger
     */
    public IBPTYLogger startStep();

    /**
     * Ends Steps time measurement
     *
     * @param stepName String
     */
    public void endStep(String stepName, int status);

    /**
     * Ends Steps time measurement
     *
     * @param stepName String
     */
    public void endStep(String stepName);

    /**
     * Ends time measurement
     *
     * @param message Object
     */
    public void endTimer(Object message, int status);

    /**
     * Ends time measurement
     *
     * @param message Object
     */
    public void endTimer(Object message);

    /**
     * Log Count
     *
     * @param count long
     */
    public void logCount(long count);

    /**
     * Log count with a custom message
     *
     * @param message String
     * @param count long
     */
    public void logCount(String message, long count);
}
