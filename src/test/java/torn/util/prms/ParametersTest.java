/*
 * Checks the parameter loaders. Each spec row is {name, type, default or REQUIRED}, and values
 * come from system properties, a classpath properties file or an applet. It also checks the errors
 * for a missing required value, a rejected value, an extra key in a file and an unknown name.
 * Parameters is static, so loaders registered in one test remain registered for later ones.
 */
package torn.util.prms;

import static org.junit.Assert.*;

import java.applet.Applet;

import org.junit.Test;

public class ParametersTest {

    private static final Object R = ParameterLoaders.REQUIRED;

    @Test
    public void loadsTypedParametersFromSystemPropertiesAndResources() {
        // The property is set before the loader is registered. test.sys.flag is never set, so its
        // default TRUE is returned.
        System.setProperty("test.sys.count", "42");
        Parameters.registerParameterLoader(ParameterLoaders.systemParameterLoader(new Object[][]{
                {"test.sys.count", Integer.class, R},
                {"test.sys.flag", Boolean.class, Boolean.TRUE}}));
        assertEquals(42, Parameters.getIntParameter("test.sys.count"));
        assertTrue(Parameters.getBooleanParameter("test.sys.flag"));

        // The last argument true lets the file hold keys beyond those listed; the file is expected
        // to hold name=demo and debug=false.
        Parameters.registerParameterLoader(ParameterLoaders.propertiesFileParameterLoader(new Object[][]{
                {"file.name", String.class, R},
                {"file.debug", Boolean.class, R}}, getClass().getClassLoader(), "torn/params.properties", true));
        assertEquals("demo", Parameters.getStringParameter("file.name"));
        assertFalse(Parameters.getBooleanParameter("file.debug"));
        try {
            Parameters.getParameter("unknown");
            fail();
        } catch (BadParameterRequestException e) {
        }
    }

    @Test
    public void rejectsMissingBadAndExtraParameters() throws Exception {
        try {
            ParameterLoaders.systemParameterLoader(new Object[][]{{"test.absent", String.class, R}})
                    .loadParameters(new java.util.HashMap());
            fail();
        } catch (MissingParameterException e) {
        }
        System.setProperty("test.bad", "true");
        try {
            ParameterLoaders.systemParameterLoader(new Object[][]{{"test.bad", Boolean.class, R}})
                    .loadParameters(new java.util.HashMap());
            fail();
        } catch (InvalidParameterException e) {
        }
        // With false, the unlisted file.debug key in the same file makes loading fail with exactly
        // this message.
        try {
            ParameterLoaders.propertiesFileParameterLoader(new Object[][]{{"file.name", String.class, R}},
                    getClass().getClassLoader(), "torn/params.properties", false).loadParameters(new java.util.HashMap());
            fail();
        } catch (RuntimeException e) {
            assertEquals("Extra parameter found in file torn/params.properties : file.debug", e.getMessage());
        }
    }

    @Test
    public void loadsFromAnApplet() throws Exception {
        Applet applet = new Applet() {
            public String getParameter(String name) {
                // Only "size" has a value, and it is expected to load as the Integer 7. "title" is
                // absent and has a null type, so its default "t" is stored as given.
                return name.equals("size") ? "7" : null;
            }
        };
        java.util.HashMap map = new java.util.HashMap();
        ParameterLoaders.appletParameterLoader(new Object[][]{{"size", Integer.class, R}, {"title", null, "t"}}, applet)
                .loadParameters(map);
        assertEquals(7, map.get("size"));
        assertEquals("t", map.get("title"));
    }
}
