/*
 * Subclasses Properties to replace only store, so loading and lookups keep their usual behaviour.
 */
package sqe.antext.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Properties that load as usual but store as the lines of a JAD file or a Jar manifest: one
 * "name: value" line each, values unescaped, in UTF-8. Neither format has comments, so the
 * comments argument is not written.
 */
public class CustomProperties extends Properties {

    @Override
    public void store(OutputStream out, String comments) throws IOException {
        Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        // stringPropertyNames includes defaults and skips non-string entries, and its order is not
        // insertion order, so the lines come out unsorted.
        for (String name : stringPropertyNames()) {
            // The value is written as is, ended by the platform's line separator.
            writer.write(name + ": " + getProperty(name) + System.lineSeparator());
        }
        // The stream is the caller's: flushed, not closed.
        writer.flush();
    }
}
