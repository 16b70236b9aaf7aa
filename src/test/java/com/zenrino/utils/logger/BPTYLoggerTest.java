/*
 * Checks that BPTYLogger entries reach a log4j appender as JSON lines from BPTYJsonLayout, with
 * the fields callers set. setUp gives each test its own logger, named after the test method,
 * writing at INFO to a StringWriter. lines() parses what that writer holds, and entry and context
 * pick the entry or context object out of one parsed line. The tests cover logger caching and
 * level checks, key forms for numbers and non-index properties, each level's message format, timer
 * and counter lines, layout fallbacks, concurrent timestamp formatting and PatternLayout text.
 */
package com.zenrino.utils.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrino.utils.logger.impl.BPTYLogEntry;
import com.zenrino.utils.logger.impl.BPTYMetricEntry;
import com.zenrino.utils.logger.layout.BPTYJsonLayout;

public class BPTYLoggerTest {

    @Rule
    public TestName testName = new TestName();

    /**
     * JUnit builds a new test instance for each test method, so every test starts with an empty
     * writer.
     */
    private final StringWriter out = new StringWriter();
    private String name;
    private Logger log4j;
    private BPTYLogger logger;

    @Before
    public void setUp() {
        BPTYJsonLayout layout = new BPTYJsonLayout();
        layout.setEnvironment("test");
        layout.setHost("host1");
        layout.setAppName("app");
        layout.setAppVersion("1.2");
        // A distinct name per test keeps the cached log4j and BPTYLogger instances, and their
        // appenders, from being shared between tests.
        name = "test." + testName.getMethodName();
        log4j = Logger.getLogger(name);
        // With additivity off, lines skip the root appenders, so out holds only this logger's
        // output.
        log4j.setAdditivity(false);
        log4j.setLevel(Level.INFO);
        log4j.addAppender(new WriterAppender(layout, out));
        logger = BPTYLogger.getLogger(name);
    }

    /**
     * Reparses the whole writer on each call, so an index counts every line written so far in the
     * test, and each line must be a JSON object.
     */
    private List<JsonObject> lines() {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (String line : out.toString().split(Layout.LINE_SEP)) {
            result.add(JsonParser.parseString(line).getAsJsonObject());
        }
        return result;
    }

    private JsonObject entry(int index) {
        return lines().get(index).getAsJsonObject("entry");
    }

    private JsonObject context(int index) {
        return lines().get(index).getAsJsonObject("context");
    }

    @Test
    public void oneLoggerPerNameFollowsTheLog4jLevel() {
        // The same name must return the same cached instance, while a different name gets a new
        // one.
        assertSame(logger, BPTYLogger.getLogger(name));
        assertNotSame(logger, BPTYLogger.getLogger(name + ".other"));
        assertTrue(logger.isInfoEnabled());
        assertFalse(logger.isDebugEnabled());
        assertFalse(logger.isTraceEnabled());
        // The enabled checks follow this later level change, so the level is read from log4j when
        // the check is made.
        log4j.setLevel(Level.TRACE);
        assertTrue(logger.isDebugEnabled());
        assertTrue(logger.isTraceEnabled());
    }

    @Test
    public void entriesCarryUseCaseCorrelationAndLowercasedKeys() {
        logger.getLogEntry("first").info("a");
        logger.getLogEntry("second", "c2").info("b");
        logger.getLogEntry("third", "web", null, "shoes", "online", "c3").info("c");

        assertEquals("FUNC", entry(0).get("type").getAsString());
        assertEquals("first", entry(0).get("useCase").getAsString());
        // Without a correlation argument, the entry omits the correlation key entirely.
        assertFalse(entry(0).has("correlation"));
        assertEquals("c2", entry(1).get("correlation").getAsString());
        JsonObject context = context(2);
        assertEquals("third", entry(2).get("useCase").getAsString());
        assertEquals("web", context.get("fe").getAsString());
        assertEquals("shoes", context.get("product").getAsString());
        assertEquals("online", context.get("channel").getAsString());
        assertFalse(context.has("brand"));
    }

    @Test
    public void contextPropertiesAreStoredUnderTheirKeyForms() {
        IBPTYLogger entry = logger.getLogEntry("uc", "c1");
        entry.addProperty("Region", "eu").addProperty("Items", 5).addNonIndexProperty("Note", "gift");
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Amount", 3.9);
        map.put("Code", "A1");
        map.put("Flag", Boolean.TRUE);
        entry.addContext(map);
        entry.addContext(new IBPTYLogContext() {
            public Map<String, Object> getLogContextMap() {
                return Collections.<String, Object>singletonMap("Source", "ctx");
            }
        });
        // Removal matches the stored lowercased key exactly as given. "Region" matches nothing, so
        // region stays, while "flag" drops the Flag entry; that leaves the six keys counted below.
        entry.removeProperty("Region").removeProperty("flag");
        entry.info("m");

        JsonObject context = context(0);
        assertEquals("eu", context.get("region").getAsString());
        // Numeric values get a "-nu" suffix and non-index properties a "_ni" suffix. The double
        // 3.9 under Amount comes back as amount-nu 3.
        assertEquals(5, context.get("items-nu").getAsLong());
        assertEquals("gift", context.get("note_ni").getAsString());
        assertEquals(3, context.get("amount-nu").getAsLong());
        assertEquals("A1", context.get("code").getAsString());
        assertEquals("ctx", context.get("source").getAsString());
        assertFalse(context.has("flag"));
        assertEquals(6, context.size());
    }

    @Test
    public void everyNumberTypeIsTruncatedToLong() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("i", 7);
        map.put("f", -2.5f);
        map.put("bd", new BigDecimal("12.99"));
        map.put("bi", new BigInteger("40"));
        // AtomicLong is a Number but none of the types listed above, and the test expects it to
        // come out as 0.
        map.put("other", new AtomicLong(9));
        logger.getLogEntry("uc").addContext(map).info("m");

        JsonObject context = context(0);
        assertEquals(7, context.get("i-nu").getAsLong());
        // Truncation goes toward zero, so -2.5f becomes -2 rather than -3.
        assertEquals(-2, context.get("f-nu").getAsLong());
        assertEquals(12, context.get("bd-nu").getAsLong());
        assertEquals(40, context.get("bi-nu").getAsLong());
        assertEquals(0, context.get("other-nu").getAsLong());
    }

    @Test
    public void eachLevelWritesItsLevelClassAndMessage() {
        IBPTYLogger entry = logger.getLogEntry("uc");
        entry.debug("hidden");
        entry.trace("hidden", "x");
        // Arguments are joined to the message with hyphens, so "load" and 42 read "load-42".
        entry.info("load", 42);
        entry.warn("w");
        entry.error("failed", new IllegalStateException("outer", new IOException("inner")));
        // The null trailing argument is dropped, so this message reads "f-x".
        entry.fatal("f", "x", null);
        // Raising the level after the entry was made lets the next debug and trace calls through.
        // The two calls made before it wrote nothing, which leaves six lines.
        log4j.setLevel(Level.TRACE);
        entry.debug("d");
        entry.trace("t", "x");

        String[] levels = {"INFO", "WARN", "ERROR", "FATAL", "DEBUG", "TRACE"};
        String[] messages = {"load-42", "w", "failed", "f-x", "d", "t-x"};
        assertEquals(levels.length, lines().size());
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], entry(i).get("level").getAsString());
            assertEquals(name, entry(i).get("class").getAsString());
            assertEquals(messages[i], entry(i).get("message").getAsString());
        }
        assertFalse(entry(0).has("throwable"));
        JsonObject error = entry(2);
        assertTrue(error.get("throwable").getAsString().startsWith("java.lang.IllegalStateException: outer"));
        // The hierarchy lists simple class names from the thrown exception down through its
        // causes.
        assertEquals("[\"IllegalStateException\",\"IOException\"]", error.get("throwableHierarchy").toString());
    }

    @Test
    public void stepsAndTimerWriteTimerLines() {
        IBPTYLogger entry = logger.getLogEntry("uc", "c1");
        entry.addProperty("k", "v");
        entry.startStep();
        // endStep writes a TIMER line with the step name, the status and a non-negative elapsed
        // value, and that line carries the entry's context properties.
        entry.endStep("load", 0);
        entry.endTimer("done", 1);

        JsonObject step = entry(0);
        assertEquals("TIMER", step.get("type").getAsString());
        assertEquals("load", step.get("step").getAsString());
        assertEquals(0, step.get("status").getAsInt());
        assertTrue(step.get("value").getAsLong() >= 0);
        assertEquals("v", context(0).get("k").getAsString());
        JsonObject end = entry(1);
        // endTimer writes its line under the fixed step name END, with the message and status it
        // was given.
        assertEquals("END", end.get("step").getAsString());
        assertEquals("done", end.get("message").getAsString());
        assertEquals(1, end.get("status").getAsInt());
        assertTrue(end.get("value").getAsLong() >= 0);
    }

    @Test
    public void logCountWritesCounterLinesWithTheirMessage() {
        IBPTYLogger entry = logger.getLogEntry("uc");
        entry.logCount(3);
        entry.logCount("items", 7);

        assertEquals("COUNTER", entry(0).get("type").getAsString());
        assertEquals(3, entry(0).get("value").getAsLong());
        // A counter logged without a message has no message key at all.
        assertFalse(entry(0).has("message"));
        assertEquals("items", entry(1).get("message").getAsString());
        assertEquals(7, entry(1).get("value").getAsLong());
    }

    @Test
    public void layoutAddsAppDataAndFormatsPlainAndBrokenEvents() throws InterruptedException {
        log4j.info("plain");
        // This event has no level. The test expects the layout to catch the resulting failure and
        // write a WARN line whose message starts with "Error caught in Layout.format()".
        log4j.callAppenders(new LoggingEvent(Logger.class.getName(), log4j, null, "broken", null));
        Thread rmi = new Thread(new Runnable() {
            public void run() {
                log4j.info("remote");
            }
        }, "RMI TCP Connection(3)-127.0.0.1");
        rmi.start();
        rmi.join();

        JsonObject plain = lines().get(0);
        assertEquals("test", plain.get("env").getAsString());
        assertEquals("host1", plain.get("host").getAsString());
        assertEquals("app", plain.getAsJsonObject("app").get("name").getAsString());
        assertEquals("1.2", plain.getAsJsonObject("app").get("version").getAsString());
        // A plain log4j message that is not an entry still gets an entry object, with type NONE.
        assertEquals("NONE", entry(0).get("type").getAsString());
        assertEquals("plain", entry(0).get("message").getAsString());
        assertEquals("WARN", entry(1).get("level").getAsString());
        assertTrue(entry(1).get("message").getAsString().startsWith("Error caught in Layout.format()"));
        assertEquals("127.0.0.1", lines().get(2).get("sourceIp").getAsString());
    }

    @Test
    public void timestampsStayRightWhenThreadsFormatAtOnce() throws Exception {
        // One layout instance is shared by eight threads, so any shared date formatting state
        // would mix up timestamps. Each task builds its own SimpleDateFormat for the expected
        // value.
        final BPTYJsonLayout layout = new BPTYJsonLayout();
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<String>> wrong = new ArrayList<Future<String>>();
        for (int t = 0; t < 8; t++) {
            // Even-numbered tasks format function entries and odd-numbered ones format counter
            // entries, so both entry kinds go through the layout at once.
            final int kind = t % 2;
            // Each task gets a distinct whole-year offset plus a distinct millisecond part. For t
            // = 1 the time is 2 × 31,536,000,000 + 1,234,567 = 63,073,234,567 ms.
            final long time = 86400000L * 365 * (t + 1) + 1234567L * t;
            wrong.add(pool.submit(new Callable<String>() {
                public String call() {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String expected = "\"@timestamp\":\"" + format.format(time) + "\"";
                    for (int i = 0; i < 2000; i++) {
                        Object message = kind == 0 ? BPTYLogEntry.getFuncEntry() : BPTYMetricEntry.getCounterEntry();
                        String line = layout.format(new LoggingEvent(name, log4j, time, Level.INFO, message, null));
                        // The first mismatching line is returned so the assertion shows it; null
                        // means all 2000 lines were right.
                        if (!line.contains(expected)) {
                            return line;
                        }
                    }
                    return null;
                }
            }));
        }
        for (Future<String> line : wrong) {
            // Future.get waits for each task and rethrows any exception a task threw, so a failing
            // format also fails the test.
            assertEquals(null, line.get());
        }
        pool.shutdown();
    }

    @Test
    public void patternLayoutShowsTheEntryAsText() {
        StringWriter text = new StringWriter();
        log4j.removeAllAppenders();
        log4j.addAppender(new WriterAppender(new PatternLayout("%m"), text));
        logger.getLogEntry("uc", "c1").addProperty("k", "v").info("msg");

        // With "%m", the entry prints as its message, then correlation, group (the use case) and
        // type in brackets, with the properties listed inside braces, each followed by ", ".
        assertEquals("msg [correlation:c1, group:uc, type:FUNC, {k:v, }]", text.toString());
    }
}
