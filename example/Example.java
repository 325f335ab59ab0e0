/*
 * Example caller of the library: reads an archive (a zip/jar file or an exploded directory) through
 * the providers on the classpath, prints what it found, and saves it to the output path given, or
 * in place when none is.
 */
import java.io.File;
import java.io.IOException;

import oracle.deployment.configuration.OracleArchiveConfiguration;
import oracle.deployment.configuration.OracleConfigBean;

public class Example {

    /**
     * Takes the archive and an optional output path.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: Example <archive> [<output>]");
            System.exit(2);
        }
        String[] filenames = OracleArchiveConfiguration.getConfigBeanFilenames();
        for (String filename : filenames) {
            System.out.println("registered: " + filename);
        }
        OracleArchiveConfiguration config;
        try {
            config = new OracleArchiveConfiguration(new File(args[0]));
        } catch (RuntimeException e) {
            System.err.println(e.getMessage());
            System.exit(1);
            return;
        }
        for (String filename : filenames) {
            OracleConfigBean bean = config.getConfigBean(filename);
            if (bean != null) {
                System.out.println(filename + ":");
                bean.writeXML(System.out, "    ");
                System.out.println();
            }
        }
        File saved = new File(args.length > 1 ? args[1] : args[0]);
        if (args.length > 1) {
            config.save(saved);
        } else {
            config.save();
        }
        System.out.println("saved to " + saved.getAbsolutePath());
    }
}
