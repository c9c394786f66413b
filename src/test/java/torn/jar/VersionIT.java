package torn.jar;

import static org.junit.Assert.*;

import org.junit.Test;

import torn.Version;

/**
 * Runs against the packaged jar, whose manifest carries the version. It stays out of package torn,
 * which would otherwise be defined first from the test classes, without the manifest.
 */
public class VersionIT {

    @Test
    public void reportsTheJarsManifestAndDecidesCompatibility() {
        assertEquals("1.0", Version.getLibrarySpecification());
        int build = Integer.parseInt(Version.getLibraryBuildNumber());
        assertTrue(Version.isCompatibleWith(build));
        assertFalse(Version.isCompatibleWith(build + 1));
        // 150 is generation 7; 149 is generation 6.
        assertTrue(Version.isCompatibleWith(150));
        assertFalse(Version.isCompatibleWith(149));
    }
}
