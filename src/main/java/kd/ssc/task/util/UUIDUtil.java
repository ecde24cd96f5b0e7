/*
 * Generates random identifiers by stripping the four hyphens from a random UUID's text, giving 32
 * lower-case hex digits.
 */
package kd.ssc.task.util;

import java.util.UUID;

/**
 * 唯一标识
 */
public class UUIDUtil {

    /**
     * A random UUID as 32 hexadecimal digits.
     */
    public static String generateUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
