package common.lib.model;

import java.nio.charset.StandardCharsets;

public final class IdConverter {

    /** The id's UTF-8 bytes. */
    public static byte[] toBytes(String id) {
        return id.getBytes(StandardCharsets.UTF_8);
    }
}
