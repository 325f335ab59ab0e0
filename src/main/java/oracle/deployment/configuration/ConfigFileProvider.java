/*
 * The plug-in that knows one config file of an application archive. Callers implement it and list
 * their classes in META-INF/services/oracle.deployment.configuration.ConfigFileProvider, where
 * ConfigFileProviderManager finds them; OracleArchiveConfiguration hands each provider the stream of
 * its file and keeps the bean it returns.
 */
package oracle.deployment.configuration;

import java.io.IOException;
import java.io.InputStream;

public interface ConfigFileProvider {

    /**
     * The config file's path inside the archive, for example "WEB-INF/web.xml". It is the key
     * under which the provider is registered and its bean is kept.
     */
    String getFilename();

    /**
     * Reads the config file from the given stream. A null result means no bean is kept for it.
     */
    OracleConfigBean getConfigBean(InputStream in) throws IOException;
}
