/*
 * Loads every ConfigFileProvider found through the java.util.ServiceLoader provider lookup into one
 * shared manager, keyed by the config filename each provider reports. getInstance builds that
 * manager once, and later calls reuse it. Callers in the same package then look up one provider by
 * filename, or read all of the providers or all of the filenames.
 */
package oracle.deployment.configuration;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

/**
 * The ConfigFileProviderManager class is responsible for creating and managing all the
 * ConfigFileProvider registered though SPI.
 */
public class ConfigFileProviderManager {

    /**
     * Stays null until the first getInstance call that finishes discovering providers without
     * error.
     */
    private static ConfigFileProviderManager instance;
    private Map<String, ConfigFileProvider> configFileProviders; // config filename --> ConfigFileProvider instance

    private ConfigFileProviderManager() {
        configFileProviders = new HashMap<String, ConfigFileProvider>();
    }

    public static synchronized ConfigFileProviderManager getInstance() {

        // The lookup runs under the class lock, so concurrent first calls cannot both build a
        // manager.
        if (instance == null) {
        	ConfigFileProviderManager mgr = new ConfigFileProviderManager();
            // populate from SPI
            Iterator<ConfigFileProvider> iterator = ServiceLoader.load(ConfigFileProvider.class).iterator();
            while (iterator.hasNext()) {
                mgr.registerConfigFileProvider(iterator.next());
            }
            
            // The field is set only after every provider has registered. If a duplicate throws
            // during discovery, instance stays null and the next call runs the whole lookup again.
            instance = mgr;
        }

        return instance;
    }

    /**
     * Register a ConfigFileProvider with the manager.
     */
    public void registerConfigFileProvider(ConfigFileProvider provider) {
        String filename = provider.getFilename();
        // One filename maps to one provider. A second provider for the same name throws, the
        // message names both classes, and the provider registered first stays in the map.
        if (configFileProviders.containsKey(filename)) {
            throw new RuntimeException("Duplicate ConfigFileProviders for filename: '" + filename + "'.  Providers are " + provider.getClass().getName() + " and " + configFileProviders.get(filename).getClass().getName());
        }
        configFileProviders.put(filename, provider);
    }

    /**
     * Get the ConfigFileProvider for the given filename.
     * @return ConfigFileProvider
     */
    protected ConfigFileProvider getConfigFileProvider(String filename) {
        // Returns null when no provider reports exactly this filename.
        return configFileProviders.get(filename);
    }

    /**
     * Get all of the registered ConfigFileProviders.
     */
    protected Collection<ConfigFileProvider> getConfigFileProviders() {
        // HashMap.values() is a view backed by the map, so providers registered later also show up
        // in it.
        return configFileProviders.values();
    }
    
    /**
     * Get all of the filenames for the registered ConfigFileProviders.
     */
    protected Set<String> getConfigFileProvidersFileNames() {
        // This key set is likewise a live view of the map.
        return configFileProviders.keySet();
    }
}
