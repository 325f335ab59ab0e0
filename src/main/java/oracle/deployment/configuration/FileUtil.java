/*
 * File copying for OracleArchiveConfiguration's save paths: a whole directory tree to another
 * directory, one zip entry's bytes into an open zip stream, and one file's bytes over another.
 */
package oracle.deployment.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    /**
     * Copies every file and folder below from into to, creating to and its subfolders as needed
     * and overwriting files that are already there.
     */
    public static void copyDir(File from, File to) throws IOException {
        to.mkdirs();
        for (File child : from.listFiles()) {
            File target = new File(to, child.getName());
            if (child.isDirectory()) {
                copyDir(child, target);
            } else {
                write(child, target);
            }
        }
    }

    /**
     * Copies the stream into the zip entry that was just opened, then closes the input stream.
     * The zip stream stays open for the entries that follow.
     */
    public static void copyToZipStream(InputStream in, ZipOutputStream out) throws IOException {
        try {
            copy(in, out);
        } finally {
            in.close();
        }
    }

    /**
     * Writes the bytes of from over to, creating to if it does not exist.
     */
    public static void write(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
