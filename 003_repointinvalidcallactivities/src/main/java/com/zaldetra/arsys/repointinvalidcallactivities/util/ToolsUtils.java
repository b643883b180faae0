package com.zaldetra.arsys.repointinvalidcallactivities.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON helpers on one shared Jackson mapper. I/O and parse failures surface as unchecked
 * exceptions.
 */
public final class ToolsUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ToolsUtils() {
    }

    public static String toJson(final Map<?, ?> fields) {
        try {
            return MAPPER.writeValueAsString(fields);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the named file from the class path, so it ships inside the program's jar.
     */
    public static String fromJsonFile(final String fileName) {
        try (InputStream in = ToolsUtils.class.getClassLoader().getResourceAsStream(fileName)) {
            if (in == null) {
                throw new IllegalStateException("file not found: " + fileName);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T> T toObject(final String json, final Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
