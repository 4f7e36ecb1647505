/*
 * Declares what a locked-mode implementation offers: a support check, control of settings and
 * power-dialog items, a password change, and switching locked mode on or off with a password and
 * company name.
 */
package at.nortatix.knoxcustomization;

public interface ILockedMode {

    public boolean isModeSupported();

    public boolean setSettingEnabledItems(int enabledItems);

    public boolean setPwrDialogCustomItems(boolean hideTelDataNetworkPrefInPwrDialog);

    public boolean hidePwrDialogCustomItems();

    public int changePassword(String oldPassword, String newPassword, String newPasswordAgain);

    public int setLockedMode(boolean enable, String password, String company);

    public boolean getLockedMode();
}
