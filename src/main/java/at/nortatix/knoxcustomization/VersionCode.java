/*
 * Holds a plugin reference with a version name and a version code, all fixed at construction.
 */
package at.nortatix.knoxcustomization;

class VersionCode {
    final KnoxCustomizationPlugin plugin;
	String VERSION;
	int VERSIONCODE;

	public VersionCode(KnoxCustomizationPlugin plugin, String VERSION, int VERSIONCODE) {
		this.plugin = plugin;
		this.VERSION = VERSION;
		this.VERSIONCODE = VERSIONCODE;
	}
}
