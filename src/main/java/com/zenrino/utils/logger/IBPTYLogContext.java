package com.zenrino.utils.logger;

import java.util.Map;

/**
 * Interface which needs to be implemented by every object wanting to proxy additional context.
 * BPTYLoggerImpl uses it to extract additional custom objects
 * and add them to the log context.
 */
public interface IBPTYLogContext {

    /**
     * Return all the additional key/value pairs as a Map.
     *
     * @return Map
     */
    public Map<String, Object> getLogContextMap();
}
