/*
 * The providers that the tests plug in through src/test/resources/META-INF/services, one for each
 * config file of the test archives. Each bean keeps its file's bytes and writes them back behind
 * the indentation it is given, so that a test can tell a rewritten file from a copied one.
 */
package oracle.deployment.configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TestProviders {

    /**
     * Reads the whole stream and closes it.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        return bytes.toByteArray();
    }

    /**
     * Provider for WEB-INF/web.xml.
     */
    public static class WebXml implements ConfigFileProvider {
        public String getFilename() {
            return "WEB-INF/web.xml";
        }

        public OracleConfigBean getConfigBean(InputStream in) throws IOException {
            final byte[] content = read(in);
            return (out, indentation) -> {
                out.write(indentation.getBytes("UTF-8"));
                out.write(content);
            };
        }
    }

    /**
     * Provider for a file two folders deep.
     */
    public static class Nested extends WebXml {
        public String getFilename() {
            return "META-INF/sub/a.xml";
        }
    }

    /**
     * Provider that returns no bean for its file.
     */
    public static class NoBean extends WebXml {
        public String getFilename() {
            return "empty.xml";
        }

        public OracleConfigBean getConfigBean(InputStream in) {
            return null;
        }
    }
}
