/*
 * Reads the torn package's specification and implementation versions once, when the class loads,
 * and prints them. It answers whether this library build can serve code built against a given
 * build number. Builds are grouped into binary-compatible bands, and a required build is accepted
 * only if this build is not older than it and falls in the same band.
 */
package torn;

public final class Version {

    private static final String librarySpecification;

    private static final String libraryBuildNumber;

    static {
        Package p = Package.getPackage("torn");
        librarySpecification = p.getSpecificationVersion();
        libraryBuildNumber = p.getImplementationVersion();
        System.out.println(p.getSpecificationTitle() + " version " +
                librarySpecification + "/" + libraryBuildNumber);
    }

    /**
     * Maps a build number to its band. For example, 100 falls in 94..145 and gives 5, while 150
     * and anything above it give 7.
     */
    private static int getCompatibilityVersion(int buildNumber) {
        // IMPORTANT: The build numbers here simply represents the
        // last build that maintains binary compatibility
        if (buildNumber <= 15) {
            return 1;
        } else if (buildNumber <= 43) {
            return 2;
        } else if (buildNumber <= 62) {
            return 3;
        } else if (buildNumber <= 93) {
            return 4;
        } else if (buildNumber <= 145) {
            return 5;
        } else if (buildNumber <= 149) {
            return 6;
        } else {
            return 7;
        }
    }

    public static boolean isCompatibleWith(int requiredBuild) {
        try {
            if (Integer.parseInt(libraryBuildNumber) < requiredBuild)
                return false;

            // The two builds must share a band. Library 100 with required 95 gives 5 and 5, so
            // true; library 100 with required 40 gives 5 and 2, so false.
            if (getCompatibilityVersion(Integer.parseInt(libraryBuildNumber)) == getCompatibilityVersion(requiredBuild))
                return true;
            else
                return false;

        } catch (NumberFormatException e) {
            // Reached when the implementation version is absent or is not plain integer text,
            // since parseInt rejects both null and non-numeric strings.
            System.out.println("library build number currupt");
            return false;
        } catch (IndexOutOfBoundsException e) {
            System.out.println("library specification currupt");
            return false;
        }
    }

    public static String getLibraryBuildNumber() {
        return libraryBuildNumber;
    }

    public static String getLibrarySpecification() {
        return librarySpecification;
    }
}
