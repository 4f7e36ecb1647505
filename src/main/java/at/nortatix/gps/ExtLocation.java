/*
 * Wraps the most recent Android Location and tracks whether it is usable. A location counts as
 * invalid once it is 10 s or older or its accuracy is worse than 100 m. setLocation and isValid
 * apply these thresholds and fire the IExtLoc callbacks only when the state changes.
 * getLocationString renders the position as degrees and decimal minutes.
 */
package at.nortatix.gps;

import android.location.Location;
import android.util.Log;

import java.util.Locale;

public class ExtLocation {

    private IExtLoc iExtLoc;
    private Location lastLoc;
    /**
     * Zero while the location is valid, otherwise the time in ms when it became invalid; the
     * constructor sets it, so a new object starts out invalid.
     */
    private long tsInva;

    public ExtLocation(IExtLoc iExtLoc) {
        this.iExtLoc = iExtLoc;
        // Time 0 makes the age enormous, so this placeholder stays invalid until a real fix
        // arrives.
        lastLoc = new Location("invalid");
        tsInva = System.currentTimeMillis();
    }

    public void setLocation(Location loc) {
        lastLoc = loc;
        // Becoming invalid needs accuracy above 100 m and becoming valid needs accuracy below 100
        // m, so a fix of exactly 100 m keeps the current state.
        if (tsInva == 0 && (getLocAgeSec() >= 10 || lastLoc.getAccuracy() > 100.0f)) {
            tsInva = System.currentTimeMillis();
            if(iExtLoc != null) {
                iExtLoc.onGpsInvalid(this);
            }
        } else if (tsInva > 0) {
            if (getLocAgeSec() < 10 && lastLoc.getAccuracy() < 100.0f) {
                tsInva = 0;
                if(iExtLoc != null) {
                    iExtLoc.onGpsValid(this);
                }
            }
        }
    }

    public Location getLocation() {
        return lastLoc;
    }

    public boolean isValid() {
        // With no new fixes the stored location keeps ageing; passing it through setLocation again
        // lets a stale fix switch to invalid and notify the listener.
        if ((tsInva == 0) && (getLocAgeSec() >= 10)) {
            setLocation(lastLoc);
        }
        return tsInva == 0;
    }

    public long getInvaTimeSec() {
        return tsInva > 0 ? (System.currentTimeMillis() - tsInva) / 1000 : 0;
    }

    private long getLocAgeSec() {
        long currTimeMs = System.currentTimeMillis();
        long locTimeMs = currTimeMs - (lastLoc != null ? lastLoc.getTime() : 0);
        // Integer division truncates, e.g. a fix 12,345 ms old gives 12 s.
        long ageSec = (locTimeMs / 1000);
        Log.d("GPS", "age = " + getProvider() + " " + ageSec);
        return ageSec;
    }

    public String getProvider() {
        String provider = lastLoc.getProvider();
        if(lastLoc.getProvider().toUpperCase().equals("GPS")) {
            provider = "phone";
        }
        return provider;
    }

    public String getLocationString() {
        double lat = lastLoc.getLatitude();
        double lon = lastLoc.getLongitude();

        String locStr = "";

        String[] lats = Location.convert(Math.abs(lat), Location.FORMAT_MINUTES).split(":");
        long deg = Long.parseLong(lats[0]);
        // The part after the colon is minutes and may use a comma as decimal separator, hence the
        // replace; e.g. latitude 48.2 gives 48 and 12.0, formatted as 4812.000,N.
        double min = Double.parseDouble(lats[1].replace(',', '.'));
        String bez = lat < 0 ? "S" : "N";
        locStr += String.format(Locale.ROOT, "%02d%06.3f,%s,", deg, min, bez);

        String[] lons = Location.convert(Math.abs(lon), Location.FORMAT_MINUTES).split(":");
        deg = Long.parseLong(lons[0]);
        min = Double.parseDouble(lons[1].replace(',', '.'));
        bez = lon < 0 ? "W" : "E";
        // Longitude uses three degree digits, e.g. -16.375 gives 01622.500,W.
        locStr += String.format(Locale.ROOT, "%03d%06.3f,%s", deg, min, bez);
        return locStr;
    }
}
