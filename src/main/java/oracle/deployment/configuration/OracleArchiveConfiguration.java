/*
 * Reads the config files that the registered providers know about from an application archive,
 * which may be a zip/jar file or an exploded directory, and holds them as OracleConfigBean objects
 * keyed by filename. The constructor records the archive's absolute path and loads the beans. The
 * save methods later write those beans back, either in place or to a new location, and copy every
 * other archive file unchanged. Whether the archive is a directory decides which load and save
 * paths run.
 */
package oracle.deployment.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class OracleArchiveConfiguration {
    
    private static final String INDENTATION = "    ";
    
    /**
     * Holds a bean only for files that were present and for which the provider returned a non-null
     * bean.
     */
    private Map<String, OracleConfigBean> configBeans; // configFile --> OracleConfigBean
    private String archiveAbsolutePath;

    /**
     * A missing archive raises a RuntimeException, not an IOException. The absolute path is stored
     * so that save can later tell whether the target is the source.
     */
    public OracleArchiveConfiguration(File archive) throws IOException {
        configBeans = new HashMap<String, OracleConfigBean>();
        if (archive.exists()) {
            this.archiveAbsolutePath = archive.getAbsolutePath();
            initConfigBeans();
        } else {
            throw new RuntimeException("File does not exist: " + archive.getAbsolutePath());
        }
    }

    private void initConfigBeans() throws IOException {
        File archive = getArchiveFile();
        if (archive.isDirectory()) {
            initFromExplodedArchive(archive);
        } else {
            initFromZipArchive(archive);
        }
    }

    /**
     * A provider's filename is used as the exact zip entry name, so "WEB-INF/x.xml" matches only
     * an entry with that full path.
     */
    private void initFromZipArchive(File zipArchive) throws IOException {
        JarFile archive = new JarFile(zipArchive);
        try {
            for (ConfigFileProvider provider : ConfigFileProviderManager.getInstance().getConfigFileProviders()) {
                ZipEntry entry = archive.getEntry(provider.getFilename());
                if (entry == null) {
                    continue;
                }
                OracleConfigBean configBean = provider.getConfigBean(archive.getInputStream(entry));
                if (configBean != null) {
                    configBeans.put(provider.getFilename(), configBean);
                }
            }
        } finally {
            // The jar is closed only after every provider has read its stream, because those
            // streams come from this JarFile, and also when a provider throws.
            archive.close();
        }
    }

    private void initFromExplodedArchive(File appDir) throws IOException {
        for (ConfigFileProvider provider : ConfigFileProviderManager.getInstance().getConfigFileProviders()) {
            // Resolves the provider filename relative to the exploded directory, for example
            // appDir/WEB-INF/x.xml.
            File configFile = new File(appDir, provider.getFilename());
            if (configFile.exists()) {
                OracleConfigBean configBean;
                try (InputStream in = new FileInputStream(configFile)) {
                    configBean = provider.getConfigBean(in);
                }
                if (configBean != null) {
                    configBeans.put(provider.getFilename(), configBean);
                }
            }
        }
    }

    /**
     * Returns null for names that were not loaded. The key must match the provider's filename
     * exactly.
     */
    public OracleConfigBean getConfigBean(String configFilePath) throws IOException {
        return configBeans.get(configFilePath);
    }
    
    /**
     * Lists every registered filename, whether or not a given archive contains it. The order
     * follows the HashMap and is unspecified.
     */
    public static String[] getConfigBeanFilenames() {
        Set<String> nameSet = ConfigFileProviderManager.getInstance().getConfigFileProvidersFileNames();
        String[] nameArray = new String[nameSet.size()];
        nameSet.toArray(nameArray);
        return nameArray;
    }
    
    /**
     * Overwrites the original archive. A directory is rewritten through saveDir with its own path,
     * so nothing is copied. A file goes through save(File), which swaps in a temporary copy.
     */
    public void save() throws IOException {
        File archive = getArchiveFile();
        
        if (archive.isDirectory()) {
            saveDir(archive);
        } else {
            save(archive);
        }
    }
    
    private void saveDir(File archiveDir) throws IOException {
        // Copy the exploded archive in the new location
        if (!archiveDir.exists()) {
            archiveDir.mkdirs();
        }
        // When the target differs from the source, the whole source tree is copied first, so
        // config files are then overwritten on top of a full copy.
        if (!archiveDir.getAbsolutePath().equals(this.archiveAbsolutePath)) {
            FileUtil.copyDir(new File(this.archiveAbsolutePath), archiveDir);
        }
        for (Map.Entry<String, OracleConfigBean> configBeanEntry : this.configBeans.entrySet()) {
            File configFile = new File(archiveDir, configBeanEntry.getKey());
            File parentDir = new File(configFile.getAbsolutePath()).getParentFile();
            // Creates the missing parent directories so that nested names such as
            // "META-INF/sub/a.xml" can be written.
            parentDir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(configFile)) {
                configBeanEntry.getValue().writeXML(out, INDENTATION);
            }
        }
    }
    
    private void saveZipArchive(File newArchive) throws IOException {
        JarFile inputArchive = new JarFile(getArchiveFile());
        // Writing into the archive being read would corrupt the input, so a path equal to the
        // source is refused. save(File) handles that case through a temporary file.
        if (this.archiveAbsolutePath.equals(newArchive.getAbsolutePath())) {
            throw new IOException("Input and Output archives cannot be the same location " + 
                                  this.archiveAbsolutePath + ". Use save() API to replace the original archive.");
        }
        FileOutputStream out = new FileOutputStream(newArchive);
        ZipOutputStream zipOut = new ZipOutputStream(out);
        try {
            Enumeration<? extends ZipEntry> entries = inputArchive.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                
                OracleConfigBean configBean = this.configBeans.get(entryName);
                // An entry whose name matches a loaded bean gets the bean's XML in place of its
                // original bytes. Every other file entry is copied unchanged.
                if (configBean != null) {
                    zipOut.putNextEntry(new ZipEntry(entryName));
                    configBean.writeXML(zipOut, INDENTATION);
                    zipOut.closeEntry();
                } else {
                    // Directory entries are not written. Their contents still arrive as file
                    // entries whose names carry the full path.
                    if (entry.isDirectory()) {
                        continue;
                    }
                    zipOut.putNextEntry(new ZipEntry(entryName));
                    InputStream in = inputArchive.getInputStream(entry);
                    FileUtil.copyToZipStream(in, zipOut);
                }
            }
        } finally {
            // Closing zipOut writes the zip central directory, so it must come before the
            // underlying FileOutputStream is closed.
            if (zipOut != null) {
                zipOut.close();
                zipOut = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
            inputArchive.close();
            inputArchive = null;
        }
    }
    
    public void save(File newArchive) throws IOException {
        File appArchive = getArchiveFile();
        
        if (appArchive.isDirectory()) {
            // A directory source accepts a target that is a directory or that does not exist yet,
            // which saveDir then creates.
            if (newArchive.exists() && !newArchive.isDirectory()) {
                throw new IOException("Original archive is a directory but the output archive is not. Ouput archive is " +
                                      newArchive.getAbsolutePath());
            }
            saveDir(newArchive);
        } else {
            if (newArchive.exists()) {
                if (newArchive.isDirectory()) {
                    throw new IOException("Original archive is a file but the output archive is a directory. Ouput archive is " +
                                          newArchive.getAbsolutePath());
                }

                // Saving over the source zip: the new archive is built in a temporary file first,
                // and the original is deleted only once that build has finished.
                if (appArchive.getAbsolutePath().equals(newArchive.getAbsolutePath())) {
                    File temp = File.createTempFile("temp_", newArchive.getName());
                    try {
                        saveZipArchive(temp);
                    } catch (IOException e) {
                        temp.delete();
                        throw e;
                    }
                    
                    //First try to delete the file the rename.
                    //If fails, copy the temp to the file and delete temp.
                    if (!newArchive.delete()) {
                        throw new IOException("Failed to delete " + newArchive.getAbsolutePath() );
                    }
                    boolean renamed = false;
                    try {
                    	renamed = temp.renameTo(newArchive);
                    } catch (Exception e) {
                    	// The exception can be ignored
                    }
                    // If the rename fails or throws, the temporary file's content is written to
                    // the target instead and the temporary file is deleted.
                    if (!renamed) {
                        // Couldn't rename, copy the temp file to the newArchive and delete temp file.
                        FileUtil.write(temp, newArchive);
                        temp.delete();
                    }                                        
                } else {
                    saveZipArchive(newArchive);
                }
            } else {
                // Create the zip archive in the new location
                saveZipArchive(newArchive);
            }
        }
    }
    
    /**
     * Rebuilt from the stored absolute path on each call, so its result does not depend on the
     * current working directory.
     */
    private File getArchiveFile() throws IOException {
        return new File(this.archiveAbsolutePath);        
    }
    
}
