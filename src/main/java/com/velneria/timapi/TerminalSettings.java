package com.velneria.timapi;

import com.velneria.timapi.constants.ConnectionMode;
import com.velneria.timapi.constants.Guides;
import com.velneria.timapi.constants.ProtocolType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.EnumSet;
import java.util.logging.Logger;

/**
 * How the terminal is reached and how the terminal API works with it.
 *
 * The settings can be read from INI text: in the section [global], "key = value" lines whose key
 * is a setting's name (ConnectionMode, ConnectionIPString, ConnectionIPPort, ProtocolType,
 * AutoCommit, CommitTimeout, AutoShiftManagement, FetchBrands, IntegratorId, Guides as names
 * separated by commas or blanks, RequestTimeout in seconds), case ignored. Other keys, sections,
 * comments (; or #) and blank lines are skipped.
 */
public class TerminalSettings {

    /**
     * Logs under the terminal API's logger name, so ignored INI keys show at FINE level with the
     * rest of its output.
     */
    private static final Logger logger = Logger.getLogger(Terminal.LOGGER_NAME);

    private ConnectionMode connectionMode = ConnectionMode.ON_FIX_IP;
    private String connectionIPString = "";
    /**
     * TCP port used together with connectionIPString for the ON_FIX_IP connection.
     */
    private int connectionIPPort = 7784;
    private ProtocolType protocolType = ProtocolType.SIXML;
    private boolean autoCommit = true;
    private int commitTimeout = 30;
    private boolean autoShiftManagement = true;
    private boolean fetchBrands = true;
    private String integratorId = null;
    /**
     * RETAIL alone by default; a Guides key replaces the whole set rather than adding to it.
     */
    private EnumSet<Guides> guides = EnumSet.of(Guides.RETAIL);
    /**
     * Seconds; only the INI text can change it.
     */
    private int requestTimeout = 120;

    public TerminalSettings() {
    }

    /** The defaults, changed by the [global] section of the INI text. */
    public TerminalSettings(Reader ini) {
        // The caller keeps the Reader: it is read to the end but not closed here.
        BufferedReader lines = new BufferedReader(ini);
        // Lines before the first section header belong to no section and are skipped.
        String section = "";
        try {
            String line;
            while ((line = lines.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]")) {
                    // The name is trimmed inside the brackets, so "[ Global ]" also selects the
                    // global section.
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                // The split is at the first '=', so a value may itself contain '='. For example,
                // "IntegratorId = a=b" gives the value "a=b".
                int equals = line.indexOf('=');
                // Lines without '=', and keys outside [global], are dropped without a log entry.
                if (equals < 0 || !section.equalsIgnoreCase("global")) {
                    continue;
                }
                set(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        } catch (IOException e) {
            // A read error reaches the caller unchecked, and no settings object is returned.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Applies one key. An enum value must match the constant's name exactly, case included. A bad
     * name or number throws IllegalArgumentException or NumberFormatException out of the
     * constructor.
     */
    private void set(String key, String value) {
        // Locale.ROOT keeps the lowercasing independent of the default locale, for example the
        // Turkish dotless i.
        switch (key.toLowerCase(java.util.Locale.ROOT)) {
            case "connectionmode": connectionMode = ConnectionMode.valueOf(value); break;
            case "connectionipstring": connectionIPString = value; break;
            case "connectionipport": connectionIPPort = Integer.parseInt(value); break;
            case "protocoltype": protocolType = ProtocolType.valueOf(value); break;
            // Only "true", in any case, gives true; any other text, misspellings included, gives
            // false.
            case "autocommit": autoCommit = Boolean.parseBoolean(value); break;
            case "committimeout": commitTimeout = Integer.parseInt(value); break;
            case "autoshiftmanagement": autoShiftManagement = Boolean.parseBoolean(value); break;
            case "fetchbrands": fetchBrands = Boolean.parseBoolean(value); break;
            case "integratorid": integratorId = value; break;
            case "requesttimeout": requestTimeout = Integer.parseInt(value); break;
            case "guides":
                // An empty value leaves an empty set.
                guides = EnumSet.noneOf(Guides.class);
                // Splits on runs of commas and whitespace: "RETAIL, DIALOG" gives two names. A
                // leading separator yields an empty first name, which is skipped below.
                for (String name : value.split("[,\\s]+")) {
                    if (!name.isEmpty()) {
                        guides.add(Guides.valueOf(name));
                    }
                }
                break;
            default:
                logger.fine("setting " + key + " ignored");
        }
    }

    public ConnectionMode getConnectionMode() { return connectionMode; }
    public void setConnectionMode(ConnectionMode connectionMode) { this.connectionMode = connectionMode; }

    public String getConnectionIPString() { return connectionIPString; }
    public void setConnectionIPString(String connectionIPString) { this.connectionIPString = connectionIPString; }

    public int getConnectionIPPort() { return connectionIPPort; }
    public void setConnectionIPPort(int connectionIPPort) { this.connectionIPPort = connectionIPPort; }

    public ProtocolType getProtocolType() { return protocolType; }
    public void setProtocolType(ProtocolType protocolType) { this.protocolType = protocolType; }

    /** A transaction is committed as soon as the terminal approved it. */
    public boolean isAutoCommit() { return autoCommit; }
    public void setAutoCommit(boolean autoCommit) { this.autoCommit = autoCommit; }

    /** Seconds the terminal waits for the commit before it rolls an approved transaction back. */
    public int getCommitTimeout() { return commitTimeout; }
    public void setCommitTimeout(int commitTimeout) { this.commitTimeout = commitTimeout; }

    /** Connect, login, activation and deactivation are made by the terminal API as requests need them. */
    public boolean isAutoShiftManagement() { return autoShiftManagement; }
    public void setAutoShiftManagement(boolean autoShiftManagement) { this.autoShiftManagement = autoShiftManagement; }

    /** Kept for the caller; this core fetches no brand list. */
    public boolean isFetchBrands() { return fetchBrands; }
    public void setFetchBrands(boolean fetchBrands) { this.fetchBrands = fetchBrands; }

    public String getIntegratorId() { return integratorId; }
    public void setIntegratorId(String integratorId) { this.integratorId = integratorId; }

    /** The function groups announced at login; dialog requests need DIALOG. */
    public EnumSet<Guides> getGuides() { return guides; }
    public void setGuides(EnumSet<Guides> guides) { this.guides = guides; }

    /** Seconds the terminal API waits for the answer to a request. */
    public int getRequestTimeout() { return requestTimeout; }
}
