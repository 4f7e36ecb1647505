/*
 * Holds build metadata as public static fields; they are not final, so any code can reassign them.
 */
package at.nortatix.bluetoothDevice;

public class SvnRevision {
	static public int svnRev = 119;
	static public String RevRange = "118:119";
	static public String Mixed = "yes";
	static public String svnMod = "no";
	
	static public String svnDate = "2016/04/14 16:04:27";
	static public String svnNow = "2016/04/29 17:03:11";
	
	static public String svnUrl = "https://svn.example/svn/project/branches/branch";
	
}
