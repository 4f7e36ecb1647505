/*
 * Brings an INI configuration file into line with the current message-layer server settings and a
 * cryptography key, with all of the work done inside the constructor. The constructor reads the
 * named INI file from the app's files directory. It compares the file's GPRSPARAM server addresses
 * and ports with the hosts and ports from the message-layer properties, and its CRYPTOGRAPHY
 * entries with the supplied key. Only when something differs does it write an updated copy named
 * tmp.ini, turn leading '#' comments into ';', log the content and report the change as a debug
 * message. getResultFilePath then returns that copy's path, or null when no update was attempted.
 * Exceptions in the constructor are logged and reported, never thrown.
 */
package at.nortatix.bluetoothDevice;

import android.content.Context;
import android.util.Log;

import at.norvatix.fahrerapp.MessageLayerHandler;
import at.norvatix.fahrerapp.messagelayer.MessageLayerProperties;
import at.norvatix.utils.FahrerappUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.Scanner;

import org.ini4j.Config;
import org.ini4j.Wini;

public class IniFileWriter {
    private final static String TAG = "IniFileWriter";

    private Context context;
    /**
     * The ...Srv values come from the message-layer properties and the ...Hub values from the INI
     * file; any mismatch between the two sets triggers the GPRS rewrite.
     */
    private String ip1Hub, ip2Hub, ip1Srv, ip2Srv, strCrypto;
    private boolean bCrypto;
    private long port1Hub, port2Hub, port1Srv, port2Srv;

    /**
     * Assigned only once an update is attempted, so a null here tells getResultFilePath that no
     * copy was produced.
     */
    private String resultFileName;

    public IniFileWriter(Context context, String strIniFileName, String strCryptoDb) {
        try {
            this.context = context;
            this.bCrypto = false;
            this.strCrypto = "";
            this.ip1Srv = "";
            this.ip2Srv = "";
            this.ip1Hub = "";
            this.ip2Hub = "";
            this.port1Srv = 0;
            this.port2Srv = 0;
            this.port1Hub = 0;
            this.port2Hub = 0;

            MessageLayerProperties props = MessageLayerHandler.getMessageLayerProperties();

            // Without properties the server values stay empty and zero, and the comparison below
            // is skipped, so no GPRS update can happen.
            if (props != null) {
                ip1Srv = props.hosts.optString(0, "");
                ip1Srv = ip1Srv.trim();
                ip2Srv = props.hosts.optString(1, ip1Srv);
                ip2Srv = ip2Srv.trim();

                port1Srv = props.ports.optLong(0, 0);
                port2Srv = props.ports.optLong(1, port1Srv);
            }

            //read init ini - file (destination)
            Wini iniFileInit = new Wini(new File(context.getFilesDir(), strIniFileName));

            // A missing GPRSPARAM section yields null, which leaves the Hub values at their
            // defaults and disables the GPRS comparison.
            Map<String, String> gprsSec = iniFileInit.get("GPRSPARAM");

            if (gprsSec != null) {
                if (gprsSec.containsKey("sFmsServerIP<1>")) {
                    ip1Hub = gprsSec.get("sFmsServerIP<1>");
                    ip1Hub = ip1Hub.trim();
                }

                if (gprsSec.containsKey("nFmsServerPort<1>")) {
                    // A non-numeric port throws here, and the outer catch then aborts the whole
                    // update.
                    port1Hub = Long.parseLong(gprsSec.get("nFmsServerPort<1>"));
                }

                if (gprsSec.containsKey("sFmsServerIP<2>")) {
                    ip2Hub = gprsSec.get("sFmsServerIP<2>");
                    ip2Hub = ip2Hub.trim();
                }

                if (gprsSec.containsKey("nFmsServerPort<2>")) {
                    port2Hub = Long.parseLong(gprsSec.get("nFmsServerPort<2>"));
                }
            }

            Boolean bProcess = false;

            // A rewrite is needed only when both sources exist and any of the four values differ;
            // e.g. identical IPs but port1 5000 in the properties against 5001 in the file sets
            // bProcess.
            if ((props != null) && (gprsSec != null)) {
                if (!ip1Srv.equals(ip1Hub))
                    bProcess = true;
                else {
                    if (!ip2Srv.equals(ip2Hub))
                        bProcess = true;
                    else if (port1Srv != port1Hub)
                        bProcess = true;
                    else if (port2Srv != port2Hub)
                        bProcess = true;
                }
            }

            Boolean bProcessCrypto = false;

            // A null key leaves cryptography untouched, a non-empty key enforces encryption with
            // that key, and an empty key switches encryption off if the file has it on.
            if (strCryptoDb != null) {

                Map<String, String> cryptoSec = iniFileInit.get("CRYPTOGRAPHY");

                // e.g. enabled = Yes, encryption = <key>
                if (cryptoSec != null) {

                    if (cryptoSec.containsKey("encryption"))
                        strCrypto = cryptoSec.get("encryption");

                    if (cryptoSec.containsKey("enabled")) {
                        String strEnabled = cryptoSec.get("enabled");
                        // toUpperCase makes the check case-insensitive, so "yes", "Yes" and "YES"
                        // all count as enabled.
                        bCrypto = strEnabled.toUpperCase().equals("YES");
                    }

                    if (strCryptoDb.length() > 0) {
                        // No change is needed only if the file already has encryption enabled with
                        // exactly this key; any other state is overwritten to enabled with the
                        // supplied key.
                        if (bCrypto && strCrypto.equals(strCryptoDb)) {
                            // nothing to do
                        } else {
                            bCrypto = true;
                            strCrypto = strCryptoDb;
                            bProcessCrypto = true;
                        }
                    } else if (bCrypto) {
                        // strCrypto still holds the file's own key here, and that key is written
                        // back unchanged at the encryption step below.
                        bCrypto = false;
                        bProcessCrypto = true;
                    }
                }
            }

            if (bProcess || bProcessCrypto) {
                // create tempFile
                resultFileName = "tmp.ini";

                // Removes a leftover copy from an earlier run before the new one is stored.
                deleteOldCopy(context, resultFileName);

                // The text is parsed again from memory into a fresh Wini, and strict-operator mode
                // is set before storing so that the written file uses plain '=' separators.
                String text = getFileContent(strIniFileName);
                ByteArrayInputStream inputStream = new ByteArrayInputStream(text.getBytes());
                Wini iniFile = new Wini(inputStream);
                Config cfg = iniFile.getConfig();
                cfg.setStrictOperator(true);

                iniFile.setConfig(cfg);

                if (bProcess) {
                    // All six GPRS entries are written together, with fixed priorities 1 and 2 for
                    // the first and second server.
                    iniFile.put("GPRSPARAM", "nIPPriority<1>", 1);
                    iniFile.put("GPRSPARAM", "sFmsServerIP<1>", ip1Srv);
                    iniFile.put("GPRSPARAM", "nFmsServerPort<1>", port1Srv);
                    iniFile.put("GPRSPARAM", "nIPPriority<2>", 2);
                    iniFile.put("GPRSPARAM", "sFmsServerIP<2>", ip2Srv);
                    iniFile.put("GPRSPARAM", "nFmsServerPort<2>", port2Srv);
                }

                if (bProcessCrypto) {
                    String strEn = bCrypto ? "yes" : "no";
                    iniFile.put("CRYPTOGRAPHY", "enabled", strEn);
                    String strDb = "";
                    // When a key was supplied it is written; in the disable case the file's
                    // existing key is kept.
                    if (strCryptoDb != null && strCryptoDb.length() > 0)
                        strDb = strCryptoDb;
                    else
                        strDb = strCrypto;

                    iniFile.put("CRYPTOGRAPHY", "encryption", strDb);
                }

                iniFile.store(new File(context.getFilesDir(), resultFileName));
                // The stored copy is post-processed in place, so this must run after store and
                // before the copy is dumped or handed on.
                replaceCommentChar(resultFileName);
                dumpTextFile(context, resultFileName);

                if (bProcess) {
                    // The message reports old (file) and new (properties) values side by side for
                    // the server log.
                    FahrerappUtils.sendDebugMsgToServer("INI-FILE-UPDATE: OLD: " + ip1Hub + " : " + port1Hub + " / " + ip2Hub + " : " + port2Hub +
                            " NEW: " + ip1Srv + " : " + port1Srv + " / " + ip2Srv + " : " + port2Srv);
                }

                if (bProcessCrypto) {
                    FahrerappUtils.sendDebugMsgToServer("INI-FILE-UPDATE CRYPTOGRAPHY: enabled = " +
                            (bCrypto ? "yes" : "no") +
                            " encryption = " + strCrypto);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "IniFileWriter() " + ex);
            String strMsg = ex.getMessage();
            strMsg = strMsg.length() > 500 ? strMsg.substring(0, 500) : strMsg;
            FahrerappUtils.sendDebugMsgToServer("INI-FILE-READER: ERROR: " + strMsg);
        }
    }

    /**
     * Reads line by line and appends '\n' to each line, so original line endings become '\n' and
     * the result always ends with a newline; closing the reader also closes the stream.
     */
    public String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    public String getFileContent(String strFileName) throws Exception {
        File input = new File(context.getFilesDir(), strFileName);
        FileInputStream fstr = new FileInputStream(input);
        String s = convertStreamToString(fstr);
        fstr.close();
        return s;
    }

    /**
     * Loads the whole file into memory, closes the scanner, then deletes and rewrites the same
     * path; it returns true on every normal path and signals failure only by throwing.
     */
    public boolean replaceCommentChar(String strFileName) throws Exception {
        File input = new File(context.getFilesDir(), strFileName);
        Scanner scanner = new Scanner(input);
        StringBuffer strBuffer = new StringBuffer();
        String s_line = "";

        while (scanner.hasNextLine()) {
            s_line = scanner.nextLine();

            // Only a '#' in the first column is replaced; e.g. "#note" becomes ";note", while "
            // #note" stays as it is.
            if (s_line.startsWith("#")) {
                strBuffer.append(";" + s_line.substring(1) + "\n");
            } else
                strBuffer.append(s_line + "\n");
        }

        String strNew = strBuffer.toString();
        scanner.close();

        if (input.exists()) {
            input.delete();
        }

        File output = new File(context.getFilesDir(), strFileName);
        FileWriter writer = new FileWriter(output);
        writer.append(strNew);
        writer.flush();
        writer.close();
        return true;
    }

    /**
     * The path is built by joining the files directory and the copy's name with '/'.
     */
    public String getResultFilePath() {
        if (resultFileName != null)
            return context.getFilesDir() + "/" + resultFileName;
        else
            return null;
    }

    /**
     * Read errors are ignored, and whatever was read before the error is still logged.
     */
    private void dumpTextFile(Context context, String inFile) {
        File file = new File(context.getFilesDir(), inFile);
        StringBuilder buf = new StringBuilder();
        BufferedReader reader;

        try {
            reader = new BufferedReader(new FileReader(file));
            String str;
            while ((str = reader.readLine()) != null)
                buf.append(str).append('\n');
            reader.close();
        } catch (IOException ioe) {
            // IGNORE EXCEPTION
        }

        Log.d(TAG, buf.toString());
    }

    /**
     * Returns true only if the file existed and was deleted; a missing file and a failed delete
     * both give false.
     */
    public boolean deleteOldCopy(Context context, String fileName) {
        Log.d(TAG, "deleteOldCopy()");
        File dir = context.getFilesDir();
        File file = new File(dir, fileName);
        if (file.exists()) {
            boolean deleted = file.delete();
            return deleted;
        }
        return false;
    }

    /**
     * Copies in 1024-byte chunks and overwrites any existing target; the nested finally blocks
     * close both streams even when a read or write throws.
     */
    public void copyFile(Context context, String strSourceName, String strCopyName) throws Exception {
        File sourceLocation = new File(context.getFilesDir(), strSourceName);
        File targetLocation = new File(context.getFilesDir(), strCopyName);

        InputStream in = new FileInputStream(sourceLocation);
        try {
            OutputStream out = new FileOutputStream(targetLocation);
            try {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

}
