/*
 * Declares the callbacks through which a caller is asked to provision with given data or to report
 * provisioning status as a string, plus setters that accept these listeners.
 */
package pl.jaldevan.app2app;

import pl.jaldevan.app2app.nonretailerapi.ProvisionData;
import pl.jaldevan.app2app.nonretailerapi.ProvisionResponse;

public class ProvisionBridge {

    public void setProvisionRequestListener(ProvisionRequestListener provisionRequestListener) {
    }

    public void setProvisionStatusCheckListener(ProvisionStatusCheckListener provisionStatusCheckListener) {
    }

    public void finishProvision(ProvisionResponse provisionResponse) {
    }

    public interface ProvisionRequestListener {
        void provision(ProvisionData provisionData);
    }

    public interface ProvisionStatusCheckListener {
        String checkProvisionStatus();
    }
}
