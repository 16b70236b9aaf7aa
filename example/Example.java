/*
 * Logs one order use case through a single entry: it attaches indexed, non-index and map-supplied
 * context properties, then writes an info line, a timed step, an error with a nested cause, a
 * counter and a closing timer. Last, it logs once through plain log4j, which writes a line without
 * an entry.
 */
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import com.zenrino.utils.logger.BPTYLogger;
import com.zenrino.utils.logger.IBPTYLogger;

/**
 * Logs one use case the way a caller does; every line printed is JSON from BPTYJsonLayout.
 */
public class Example {

    public static void main(String[] args) {
        BPTYLogger logger = BPTYLogger.getLogger("example.orders");
        // The arguments after the use case are fe, brand, product and channel, then the
        // correlation id; the tests expect a null brand to leave no brand key.
        IBPTYLogger entry = logger.getLogEntry("placeOrder", "web", "acme", "shoes", "online",
                BPTYLogger.generateCorrelationId());
        entry.addProperty("orderId", "A-1001").addProperty("items", 3).addNonIndexProperty("note", "gift");
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("amount", 59.90);
        context.put("currency", "EUR");
        entry.addContext(context);

        entry.info("order received");
        entry.startStep();
        entry.endStep("validate", 0);
        entry.error("payment failed", new IllegalStateException("declined", new IOException("timeout")));
        entry.logCount(3);
        entry.endTimer("order done", 1);

        Logger.getLogger(Example.class).info("plain log4j message");
    }
}
