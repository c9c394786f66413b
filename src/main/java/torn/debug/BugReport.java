/*
 * Turns a Throwable into text for diagnosis: it follows wrapper exceptions down to their innermost
 * cause and writes the trace into an HTML-formatted Report. The cause at each level is found by
 * trying the getters getNestedException, getTargetException and getException through
 * Dynamic.tryInvoke, then falling back to getCause.
 */
package torn.debug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import torn.dynamic.Dynamic;
import torn.report.Report;

public class BugReport {

    public static Throwable getSourceCause(Throwable t) {
        Throwable cause = (Throwable) Dynamic.tryInvoke(t, "getNestedException", Throwable.class);
        if (cause == null)
            cause = (Throwable) Dynamic.tryInvoke(t, "getTargetException", Throwable.class);
        if (cause == null)
            cause = (Throwable) Dynamic.tryInvoke(t, "getException", Throwable.class);
        if (cause == null)
            cause = t.getCause();

        // Recursion ends when no cause is found or an exception names itself as its own cause.
        if ((cause == null) || (cause == t))
            return t;
        else
            return getSourceCause(cause);
    }

    private static void printStackTrace(Throwable t, PrintWriter pw) {
        Throwable cause = (Throwable) Dynamic.tryInvoke(t, "getNestedException", Throwable.class);
        if (cause == null)
            cause = (Throwable) Dynamic.tryInvoke(t, "getTargetException", Throwable.class);
        if (cause == null)
            cause = (Throwable) Dynamic.tryInvoke(t, "getException", Throwable.class);
        if (cause == null)
            cause = t.getCause();

        // The innermost cause prints its full trace first, and each wrapper then adds a single
        // CAUSED BY line on the way out. Example: A wrapping B wrapping C prints C's trace, then
        // CAUSED BY B, then CAUSED BY A.
        if ((cause == null) || (cause == t))
            t.printStackTrace(pw);
        else {
            printStackTrace(cause, pw);
            pw.println("CAUSED BY: " + t.toString() + '\n');
        }
    }

    public static String getStackTrace(Throwable t) {
        // The 1000 is only the starting capacity; the buffer grows as needed.
        StringWriter sw = new StringWriter(1000);
        PrintWriter pw = new PrintWriter(sw);
        printStackTrace(t, pw);
        pw.flush();
        return sw.getBuffer().toString();
    }

    public static Report createBugReport(Throwable t) {
        return createBugReport(t, null);
    }

    public static Report createBugReport(Throwable t, String optionalMessage) {
        Report report = new Report();

        report.open("Bug report, generated " + (new Date()));
        // optionalMessage is written between the pre tags as given, with no escaping.
        if (optionalMessage != null) {
            report.writeln("<p><strong>Extra information</strong>");
            report.writeln("<p><pre>");
            report.writeln(optionalMessage);
            report.writeln("</pre>");
        }
        report.writeln("<p>");
        report.writeln("<strong>Stack trace</strong> :<br><br><pre>");
        report.writeln(getStackTrace(t));
        report.writeln("</pre>");
        report.close();
        return report;
    }
}
