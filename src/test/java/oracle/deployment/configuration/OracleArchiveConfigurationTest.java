/*
 * Tests of loading and saving archives through the test providers: a zip and an exploded directory,
 * each loaded, saved in place and saved to a new location, and the errors for a missing archive
 * and for a target of the wrong kind.
 */
package oracle.deployment.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Builds each archive fresh in a temporary folder, loads it through the constructor, then reads
 * the result back as a zip or as files. Loaded beans are checked by writing them with empty
 * indentation, which must reproduce the stored text exactly. Saved config files are checked for
 * the four-space prefix that TestProviders' beans add, which shows that save rewrote them through
 * the bean rather than copying them. Files no provider knows are compared byte for byte to show
 * they were copied unchanged.
 */
public class OracleArchiveConfigurationTest {

    /**
     * The indentation the saved files are expected to begin with; the tests take it to be what
     * save passes to each bean.
     */
    private static final String INDENTATION = "    ";
    private static final String WEB_XML = "<web-app/>";
    private static final String A_XML = "<a/>";
    /**
     * Includes 0 and 255, so it is compared as bytes, never as text.
     */
    private static final byte[] OTHER = {0, 1, 2, (byte) 255};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A zip with a directory entry, WEB-INF/web.xml, a file whose provider returns no bean and a
     * file that no provider knows. It lacks META-INF/sub/a.xml.
     */
    private File makeZip() throws IOException {
        // newFile creates the file empty; the zip stream then writes over it.
        File zip = tmp.newFile("app.war");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // A directory entry with no content; savesZipToNewFile expects it to be left out of
            // the output.
            out.putNextEntry(new ZipEntry("WEB-INF/"));
            String[] names = {"WEB-INF/web.xml", "empty.xml", "img.bin"};
            // empty.xml holds A_XML, but its NoBean provider returns null whatever the content.
            byte[][] contents = {WEB_XML.getBytes("UTF-8"), A_XML.getBytes("UTF-8"), OTHER};
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
            }
        }
        return zip;
    }

    /**
     * A directory with META-INF/sub/a.xml, a file whose provider returns no bean and a nested file
     * that no provider knows. It lacks WEB-INF/web.xml.
     */
    private File makeDir() throws IOException {
        File dir = tmp.newFolder("app");
        // The helper write creates the missing parent folders, here META-INF/sub.
        write(new File(dir, "META-INF/sub/a.xml"), A_XML.getBytes("UTF-8"));
        write(new File(dir, "empty.xml"), WEB_XML.getBytes("UTF-8"));
        write(new File(dir, "lib/img.bin"), OTHER);
        return dir;
    }

    private static void write(File file, byte[] content) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    /**
     * With empty indentation, a TestProviders bean writes back exactly the bytes it read, for
     * example "<web-app/>" for WEB_XML.
     */
    private static String xml(OracleConfigBean bean) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bean.writeXML(out, "");
        return out.toString("UTF-8");
    }

    private static byte[] read(File file) throws IOException {
        return TestProviders.read(new FileInputStream(file));
    }

    private static byte[] read(ZipFile zip, String name) throws IOException {
        return TestProviders.read(zip.getInputStream(zip.getEntry(name)));
    }

    @Test
    public void loadsBeansFromZip() throws IOException {
        OracleArchiveConfiguration config = new OracleArchiveConfiguration(makeZip());
        // A known file that the zip lacks gives null, just as a file whose provider returns no
        // bean does.
        assertEquals(WEB_XML, xml(config.getConfigBean("WEB-INF/web.xml")));
        assertNull(config.getConfigBean("empty.xml"));
        assertNull(config.getConfigBean("META-INF/sub/a.xml"));
    }

    @Test
    public void loadsBeansFromDirectory() throws IOException {
        OracleArchiveConfiguration config = new OracleArchiveConfiguration(makeDir());
        // The directory holds only META-INF/sub/a.xml of the two known files, so web.xml is absent
        // here, the reverse of the zip case.
        assertEquals(A_XML, xml(config.getConfigBean("META-INF/sub/a.xml")));
        assertNull(config.getConfigBean("empty.xml"));
        assertNull(config.getConfigBean("WEB-INF/web.xml"));
    }

    @Test
    public void savesZipToNewFile() throws IOException {
        File target = new File(tmp.getRoot(), "out.war");
        new OracleArchiveConfiguration(makeZip()).save(target);
        try (ZipFile zip = new ZipFile(target)) {
            // With the "    " prefix the result reads "    <web-app/>", which shows the bean wrote
            // the entry.
            assertEquals(INDENTATION + WEB_XML, new String(read(zip, "WEB-INF/web.xml"), "UTF-8"));
            assertArrayEquals(OTHER, read(zip, "img.bin"));
            // The empty directory entry of the source is not carried into the new zip.
            assertNull(zip.getEntry("WEB-INF/"));
        }
    }

    @Test
    public void savesZipInPlace() throws IOException {
        File source = makeZip();
        // With no argument, save writes back over the source zip itself.
        new OracleArchiveConfiguration(source).save();
        try (ZipFile zip = new ZipFile(source)) {
            assertEquals(INDENTATION + WEB_XML, new String(read(zip, "WEB-INF/web.xml"), "UTF-8"));
            assertArrayEquals(OTHER, read(zip, "img.bin"));
        }
    }

    @Test
    public void savesDirectoryInPlace() throws IOException {
        File source = makeDir();
        new OracleArchiveConfiguration(source).save();
        assertEquals(INDENTATION + A_XML, new String(read(new File(source, "META-INF/sub/a.xml")), "UTF-8"));
    }

    @Test
    public void savesDirectoryToNewDirectory() throws IOException {
        // The parent folder "copy" does not exist yet, so save must create it.
        File target = new File(tmp.getRoot(), "copy/app");
        new OracleArchiveConfiguration(makeDir()).save(target);
        assertEquals(INDENTATION + A_XML, new String(read(new File(target, "META-INF/sub/a.xml")), "UTF-8"));
        // A nested file that no provider knows is expected byte for byte in the copy.
        assertArrayEquals(OTHER, read(new File(target, "lib/img.bin")));
    }

    @Test
    public void refusesMissingArchiveAndTargetsOfTheWrongKind() throws IOException {
        try {
            // A missing archive fails in the constructor with a RuntimeException, before anything
            // is read.
            new OracleArchiveConfiguration(new File(tmp.getRoot(), "missing.war"));
            fail("a missing archive was accepted");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("File does not exist"));
        }
        try {
            // newFile makes the target an existing plain file, so saving a directory onto it must
            // fail with an IOException.
            new OracleArchiveConfiguration(makeDir()).save(tmp.newFile("file.war"));
            fail("a directory was saved onto a file");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("is a directory but the output archive is not"));
        }
        try {
            // The temporary root is an existing directory, so saving a zip there must fail.
            new OracleArchiveConfiguration(makeZip()).save(tmp.getRoot());
            fail("a zip was saved onto a directory");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("is a file but the output archive is a directory"));
        }
    }
}
