package at.norvatix.fake;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Runs one of the fixed shell probes and answers the first line it prints, or null when the
 * command prints nothing or cannot be run.
 */
public class ExecShellFakePlugin {

    private static final String TAG = ExecShellFakePlugin.class.getSimpleName();

    public enum SHELL_CMD {
        /**
         * The binary is run directly with its argument, not through a shell.
         */
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        final String[] command;

        SHELL_CMD(String[] command) {
            this.command = command;
        }
    }

    public String executeCommand(SHELL_CMD shellCmd) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(shellCmd.command);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first line is read. It is null when the command prints nothing.
            return in.readLine();
        } catch (Exception e) {
            Log.e(TAG, "executeCommand() " + shellCmd + " " + e);
            return null;
        } finally {
            // The process is destroyed after its first line, on error too, even if it is still
            // running.
            if (process != null) process.destroy();
        }
    }
}
