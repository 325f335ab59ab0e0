/*
 * One loaded config file, as a provider returned it. OracleArchiveConfiguration asks it to write
 * itself back when the archive is saved, into a plain file or into an open zip entry.
 */
package oracle.deployment.configuration;

import java.io.IOException;
import java.io.OutputStream;

public interface OracleConfigBean {

    /**
     * Writes the config file's XML to the stream, indenting nested levels by the given string.
     * The stream is left open: it may be a zip stream that holds further entries.
     */
    void writeXML(OutputStream out, String indentation) throws IOException;
}
