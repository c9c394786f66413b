package torn.dynamic;

/**
 * Instances of this class are used to invoke the concrete method.
 * Methods of the <code>Stub</code> class are overloaded to support invocation of routines
 * with 0 to 6 arguments; the ones not supported by a given stub throw <code>StubException</code>.
 * Instances of this class are never used directly. Instead they represent a stub -
 * the generated class which is instantiated by the <code>StubManager</code>.
 */
public abstract class Stub {

    /**
     * Only stubs bound to a target object (mode 1 in StubManager) need this; all others throw.
     */
    public void setTarget (Object target) {
        throw new StubException();
    }

    /**
     * Each default throws StubException. Callers such as StaticInvocation treat that as a call
     * with the wrong number of arguments.
     */
    public Object invoke() {
        throw new StubException();
    }

    public Object invoke (Object a0) {
        throw new StubException();
    }

    public Object invoke (Object a0, Object a1) {
        throw new StubException();
    }

    public Object invoke (Object a0, Object a1, Object a2) {
        throw new StubException();
    }

    public Object invoke (Object a0, Object a1, Object a2, Object a3) {
        throw new StubException();
    }

    public Object invoke (Object a0, Object a1, Object a2, Object a3, Object a4) {
        throw new StubException();
    }

    public Object invoke (Object a0, Object a1, Object a2, Object a3, Object a4, Object a5) {
        throw new StubException();
    }

}
