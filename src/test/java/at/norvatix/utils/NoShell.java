package at.norvatix.utils;

import java.io.FilePermission;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Assume;
import org.junit.rules.ExternalResource;

/**
 * While a test runs, no process may start from this JVM: FahrerappUtils.initialize always calls
 * Runtime.exec("logcat -c") (setDebugMode(0)), and the guard refuses that before anything runs
 * (a SecurityException, which the code catches). On a JVM that can no longer install a security
 * manager the test is skipped rather than run unguarded.
 */
public class NoShell extends ExternalResource {

    public final List<String> refused = new CopyOnWriteArrayList<>();
    private SecurityManager previous;

    @Override
    @SuppressWarnings("removal")
    protected void before() {
        previous = System.getSecurityManager();
        try {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                    // Every other permission passes, and so does an execute check outside
                    // ProcessBuilder.start, so the manager refuses process starts and nothing
                    // else.
                    if (perm instanceof FilePermission && perm.getActions().contains("execute") && startsProcess()) {
                        // The refused command name stays in the list for tests to assert on.
                        refused.add(perm.getName());
                        throw new SecurityException("no process may start in tests: " + perm.getName());
                    }
                }

                @Override
                public void checkPermission(Permission perm, Object context) {
                    // The context form must refuse too, or a check routed through it would let the
                    // process start.
                    checkPermission(perm);
                }
            });
        } catch (UnsupportedOperationException e) {
            Assume.assumeNoException("this JVM cannot refuse process starts", e);
        }
    }

    /** File.canExecute asks for the same permission; only ProcessBuilder.start starts a process. */
    private static boolean startsProcess() {
        return StackWalker.getInstance().walk(frames -> frames.anyMatch(
                f -> f.getClassName().equals("java.lang.ProcessBuilder") && f.getMethodName().equals("start")));
    }

    @Override
    @SuppressWarnings("removal")
    protected void after() {
        // Puts back whatever was installed before, which may be null.
        System.setSecurityManager(previous);
    }
}
