package at.nortatix.mirrorlink;

/**
 * Interface is used for key event callback registration.
 */

public interface IMirrorLinkRegisterKeyEventCb {
    /**
     * API is used for callback registration.
     *
     * @param event key event callback to register.
     */
    void registerMlKeyEvent(IMirrorLinkKeyEventCb event);
}
