/*
 * Shared property key names, inherited by IBPTYLogger; BPTYLogger passes four of them to
 * addProperty, which lowercases each key before storing it in the entry context.
 */
package com.zenrino.utils.logger;

public interface IBPTYLogConstants {

    public static final String FE = "FE";

    public static final String BRAND = "BRAND";

    public static final String PRODUCT = "PRODUCT";

    public static final String CHANNEL = "CHANNEL";

    public static final String JURISDICTION = "JURISDICTION";

    public static final String CORRELATION_ID = "correlation";

}
