/*
 * Thrown by Stub's default setTarget and invoke methods when a stub lacks that entry point.
 */
package torn.dynamic;

class StubException extends DynamicInvocationException {

    public StubException() {
    }

    public StubException(String s) {
        super(s);
    }

}
