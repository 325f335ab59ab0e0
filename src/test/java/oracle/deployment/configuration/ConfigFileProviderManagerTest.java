/*
 * Tests of the provider registry: the providers of the services file, one registered by hand, the
 * refusal of a second provider for a filename, and the list of registered filenames.
 */
package oracle.deployment.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Looks up and registers providers in the instance that getInstance returns. The lookups of
 * service-file classes pass only if src/test/resources lists TestProviders' classes. Each test
 * works on that one instance, so a provider registered by hand in one test may still be there when
 * another runs.
 */
public class ConfigFileProviderManagerTest {

    @Test
    public void findsServiceProvidersAndRegistersOneByHand() {
        ConfigFileProviderManager manager = ConfigFileProviderManager.getInstance();
        // Nothing in this class registers Nested, so finding it under its filename shows the
        // services file was read.
        assertEquals(TestProviders.Nested.class, manager.getConfigFileProvider("META-INF/sub/a.xml").getClass());

        // The anonymous subclass overrides the filename so its key, "hand.xml", does not clash
        // with WebXml's key, which is already taken.
        ConfigFileProvider byHand = new TestProviders.WebXml() {
            public String getFilename() {
                return "hand.xml";
            }
        };
        manager.registerConfigFileProvider(byHand);
        // assertSame: the registry must hand back the very instance registered.
        assertSame(byHand, manager.getConfigFileProvider("hand.xml"));
    }

    @Test
    public void listsRegisteredFilenames() {
        List<String> names = Arrays.asList(OracleArchiveConfiguration.getConfigBeanFilenames());
        // containsAll rather than equality, since "hand.xml" may also be registered depending on
        // test order.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("WEB-INF/web.xml", "META-INF/sub/a.xml", "empty.xml")));
    }

    @Test
    public void refusesSecondProviderForFilename() {
        ConfigFileProviderManager manager = ConfigFileProviderManager.getInstance();
        ConfigFileProvider first = manager.getConfigFileProvider("WEB-INF/web.xml");
        // An anonymous subclass, so its class name differs from the first provider's and the
        // message checks below can tell them apart.
        ConfigFileProvider second = new TestProviders.WebXml() { };
        try {
            manager.registerConfigFileProvider(second);
            fail("a second provider for WEB-INF/web.xml was accepted");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(first.getClass().getName()));
            assertTrue(e.getMessage(), e.getMessage().contains(second.getClass().getName()));
        }
        // The refused registration must leave the first provider in place.
        assertSame(first, manager.getConfigFileProvider("WEB-INF/web.xml"));
    }
}
