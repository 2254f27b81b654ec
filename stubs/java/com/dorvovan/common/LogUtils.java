package com.dorvovan.common;

import java.util.logging.Logger;

/**
 * Stand-in for the DorvoVan SDK's common LogUtils (vendor SDK, not served by any registry): debug
 * lines of the card-reader layer. Each "{}" of the message takes the next argument, arguments
 * left over follow the message; the line goes to java.util.logging at level FINE, under
 * "LogUtils" (plain Java, so it also logs where Android's Log has no native side).
 */
public class LogUtils {
    private static final Logger LOGGER = Logger.getLogger("LogUtils");

    public static void debug(String message, Object... args) {
        LOGGER.fine(() -> {
            StringBuilder line = new StringBuilder(message);
            for (Object arg : args) {
                int at = line.indexOf("{}");
                if (at < 0) {
                    line.append(' ').append(arg);
                } else {
                    line.replace(at, at + 2, String.valueOf(arg));
                }
            }
            return line.toString();
        });
    }
}
