package com.velneria.timapi;

import com.velneria.timapi.constants.ResourceId;

/**
 * A dialog to show on the terminal in dialog mode.
 */
public class ShowDialogRequest {

    /**
     * Null until set; setResourceId does not check its argument.
     */
    private ResourceId resourceId;

    public ResourceId getResourceId() {
        return resourceId;
    }

    public void setResourceId(ResourceId resourceId) {
        this.resourceId = resourceId;
    }
}
