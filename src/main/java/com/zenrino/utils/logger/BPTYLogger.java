package com.zenrino.utils.logger;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Entry point for Logging.
 * Serving structured logs.
 */
public class BPTYLogger {

    private Logger logstash;
    private static Map<String, BPTYLogger> logMap = new ConcurrentHashMap<String, BPTYLogger>();
    private static Object MUTEX = new Object();

    protected BPTYLogger(String loggerName) {
        this.logstash = Logger.getLogger(loggerName);
    }

    /**
     * Generate a Logger Object. Each category has a different Logger
     *
     * @param name
     * @return BPTYLogger
     */
    public static BPTYLogger getLogger(String name) {
        // Double-checked lookup: the unsynchronized get serves the common case, and the second get
        // under MUTEX stops two threads that race on a new name from creating and storing two
        // instances, so each name maps to one BPTYLogger.
        BPTYLogger cLogger = logMap.get(name);
        if (cLogger == null) {
            synchronized (MUTEX) {
                cLogger = logMap.get(name);
                if (cLogger == null) {
                    cLogger = new BPTYLogger(name);
                    logMap.put(name, cLogger);
                }
            }
        }
        return cLogger;
    }

    public boolean isDebugEnabled() {
        return logstash.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logstash.isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return logstash.isTraceEnabled();
    }

    /**
     * Get Special Logger Object for usecase
     *
     * @param useCase
     * @return Logger Entry
     */
    public IBPTYLogger getLogEntry(String useCase) {
        // The correlation id is left null, and the entry is still created.
        return getLogEntry(useCase, null);
    }

    /**
     * Create a Logger Object
     *
     * @param useCase
     * @param correlationId
     * @return Logger Entry
     */
    public IBPTYLogger getLogEntry(String useCase, String correlationId) {
        // Every call builds a new entry whose timer starts here, so take the entry when the
        // measured work begins. Entries are not cached, unlike BPTYLogger instances.
        return new BPTYLoggerImpl(this.logstash, useCase, correlationId);
    }

    /**
     * Create a Logger Object
     *
     * @param useCase
     * @param correlationId
     * @return Logger Entry
     */
    public IBPTYLogger getLogEntry(String useCase, String fe, String brand, String product, String channel, String correlationId) {
        // Null fe, brand, product or channel values are skipped by addProperty, and the keys are
        // stored lowercased, e.g. "fe".
        IBPTYLogger loggerEntry = getLogEntry(useCase, correlationId);
        loggerEntry.addProperty(IBPTYLogConstants.FE, fe);
        loggerEntry.addProperty(IBPTYLogConstants.BRAND, brand);
        loggerEntry.addProperty(IBPTYLogConstants.PRODUCT, product);
        loggerEntry.addProperty(IBPTYLogConstants.CHANNEL, channel);
        return loggerEntry;
    }

    /**
     * Generates and return a uuid
     *
     * @return uuid
     */
    public static String generateCorrelationId() {
        return UUID.randomUUID().toString();
    }

}
