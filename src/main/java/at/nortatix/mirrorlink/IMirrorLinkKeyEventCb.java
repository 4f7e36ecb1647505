package at.nortatix.mirrorlink;

import android.view.KeyEvent;

/**
 * Interface is used for key event callback.
 */
public interface IMirrorLinkKeyEventCb {
    /**
     * API is used for key event callbacks.
     *
     * @param event key event which is delivered
     */
    void keyEventCallback(KeyEvent event);
}
