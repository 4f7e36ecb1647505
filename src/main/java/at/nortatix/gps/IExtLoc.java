/*
 * Callbacks that ExtLocation fires when its location switches between valid and invalid.
 */
package at.nortatix.gps;

public interface IExtLoc {
    public void onGpsValid(ExtLocation extLocation);
    public void onGpsInvalid(ExtLocation extLocation);
}
