/*
 * Turns a reflected member plus a mode into an instance of a generated Stub subclass. getStub,
 * under the class lock, gives each distinct invocation and mode pair a class name. It parks the
 * invocation, mode and name in static fields and asks a private class loader for that name. The
 * loader's findClass reads those fields to emit and define the bytecode. A pair seen before maps
 * to the same name, so loadClass returns the class already defined instead of emitting it again.
 */
package torn.dynamic;

import java.lang.reflect.AccessibleObject;
import java.security.ProtectionDomain;
import java.util.HashMap;

/**
 * Generates and reuses stub classes.
 */
final class StubManager {

    /**
     * Next suffix for generated names: Stub$1, Stub$2 and so on.
     */
    private static int stubCounter = 1;

    private static final HashMap  stubClassCache = new HashMap();

    /**
     * Hand-off fields set by getStub and read by StubLoader.findClass; they hold meaning only
     * while getStub holds the lock.
     */
    private static String stubClassName;

    private static AccessibleObject stubInvocation;
    private static int stubMode;

    private static String getStubClassName (AccessibleObject invocation, int mode) {
        StubDescriptor sd = new StubDescriptor (invocation, mode);
        String stubClassName = (String) stubClassCache.get (sd);
        if (stubClassName == null) {
            stubClassName = "torn.dynamic.Stub$" + stubCounter++;
            stubClassCache.put (sd, stubClassName);
        }
        return stubClassName;
    }

    static synchronized Stub getStub (AccessibleObject invocation, int mode, Object target) {
        stubClassName = getStubClassName(invocation, mode);
        StubManager.stubInvocation = invocation;
        StubManager.stubMode = mode;
        try {
            Stub stub = (Stub) stubLoader.loadClass (stubClassName).newInstance();
            // mode 1 stubs are bound to a target object
            if (mode == 1) stub.setTarget (target);
            return stub;
        } catch (Exception e) {
            throw new DynamicInvocationException(
                "Stub creation failed : " + e.getMessage(), e
            );
        } finally {
            // Cleared so a later findClass cannot pick up a stale invocation; stubMode is left as
            // it is.
            stubClassName = null;
            StubManager.stubInvocation = null;
        }
    }

    static final class StubDescriptor {

        final AccessibleObject invocation;
        final int mode;

        public StubDescriptor (AccessibleObject invocation, int mode) {
            this.invocation = invocation;
            this.mode = mode;
        }

        public boolean equals (Object object) {
            if (object instanceof StubDescriptor) {
                StubDescriptor other = (StubDescriptor) object;
                // Invocations are matched by identity, so two distinct Method objects for the same
                // method get separate stub classes.
                return (this.invocation == other.invocation) &&
                       (this.mode == other.mode);
            } else return false;
        }

        public int hashCode() {
            return invocation.hashCode() ^ mode;
        }

    }

    static final class StubLoader extends ClassLoader {

        final ProtectionDomain protectionDomain;
        final ByteArray classCode = new ByteArray (768);

        StubLoader (ClassLoader parent, ProtectionDomain protectionDomain) {
            super (parent);
            this.protectionDomain = protectionDomain;
        }

        protected Class findClass (String classInternName) throws ClassNotFoundException {
            if (classInternName.startsWith ("torn.dynamic.Stub$")) {
                // The shared buffer is reset, and the class is defined under stubClassName rather
                // than the requested name; the two are the same string while getStub runs.
                classCode.clear();
                StubCompiler.emitStubCode (classCode, stubClassName, stubInvocation, stubMode);
                return defineClass (stubClassName, classCode.bytes(), 0, classCode.length(), protectionDomain);
            } else throw new ClassNotFoundException();
        }

    }

    /**
     * Parented to StubManager's own loader so generated code can resolve Stub and the package's
     * types, and defined in the same protection domain.
     */
    private static final ClassLoader stubLoader = new StubLoader (
        StubManager.class.getClassLoader(), StubManager.class.getProtectionDomain()
    );

}
