/*
 * Keeps the client's authorized flag, provisioning credentials and API key in persistent storage,
 * and builds provision requests from them. processProvisionData marks the client authorized and
 * stores the credential fields it carries. The two create methods later read those same keys back
 * into a ProvisionRequest, and the two requests differ only in their provision type. The API key
 * is stored separately and is handed out only while the authorized flag is set.
 */
package pl.jaldevan.app2app;

import pl.jaldevan.app2app.nonretailerapi.ProvisionData;
import pl.jaldevan.nexo.androidstorage.AndroidApplicationPersistentStorage;
import pl.jaldevan.nexo.app2app.api.ProvisionRequest;

public class AuthorizationManager {
    private String API_KEY = "API_KEY";
    private String TMS_ID = "";
    private String ENDPOINT = "ENDPOINT";
    private String PORT = "PORT";
    private String SUFFIX = "SUFFIX";
    private String DATAWIRE_ENABLED = "DATAWIRE_ENABLED";
    private String ACQUIRER_DATAWIRE_ENABLED = "DATAWIRE_ENABLED";
    private String IS_AUTHORIZED = "IS_AUTHORIZED";
    private String TECHNICAL_USERNAME = "TECHNICAL_USERNAME";
    private String TECHNICAL_USERPASSWORD = "TECHNICAL_USERPASSWORD";
    private String ALLIANCE_CODE = "ALLIANCE_CODE";
    private String MID = "MID";
    private String STORE_ID = "STORE_ID";
    private String CLIENT_ID = "CLIENT_ID";

    private String PROVISION_TYPE_LOGIN = "LOGIN";
    private String PROVISION_TYPE_FACTORY_TEST = "FACTORY_TEST";

    private String ADDITIONAL_PROVISION_DATA = "ADDITIONAL_PROVISION_DATA";


    AndroidApplicationPersistentStorage storage;

    AuthorizationManager(AndroidApplicationPersistentStorage storage) {
        this.storage = storage;
    }

    public void processProvisionData(ProvisionData provisionData) {
        // The flag is set before any field is checked, so even a ProvisionData whose fields are
        // all null leaves the client authorized.
        setAuthorized(true);
        // Null fields are skipped rather than written, so a value stored by an earlier
        // provisioning stays in storage until a later one supplies a replacement.
        if (provisionData.getTechnicalUserName() != null)
            storage.putString(TECHNICAL_USERNAME, provisionData.getTechnicalUserName());
        if (provisionData.getTechnicalUserPassword() != null)
            storage.putString(TECHNICAL_USERPASSWORD, provisionData.getTechnicalUserPassword());
        if (provisionData.getAllianceCode() != null)
            storage.putString(ALLIANCE_CODE, provisionData.getAllianceCode());
        if (provisionData.getMId() != null)
            storage.putLong(MID, provisionData.getMId());
        if (provisionData.getStoreId() != null)
            storage.putString(STORE_ID, provisionData.getStoreId());
        if (provisionData.getClientId() != null)
            storage.putString(CLIENT_ID, provisionData.getClientId());

        // Additional provision data is read but not stored
        provisionData.getAdditionalProvisionData();
    }

    public ProvisionRequest createLoginProvisionRequest() {
        // Reads back the six values that processProvisionData stored; only the LOGIN provision
        // type sets this apart from createFactoryTestProvisionRequest.
        return new ProvisionRequest(
                storage.getString(TECHNICAL_USERNAME),
                storage.getString(TECHNICAL_USERPASSWORD),
                storage.getString(ALLIANCE_CODE),
                storage.getLong(MID),
                storage.getString(STORE_ID),
                storage.getString(CLIENT_ID),
                PROVISION_TYPE_LOGIN,
                null);
    }

    public ProvisionRequest createFactoryTestProvisionRequest() {
        return new ProvisionRequest(
                storage.getString(TECHNICAL_USERNAME),
                storage.getString(TECHNICAL_USERPASSWORD),
                storage.getString(ALLIANCE_CODE),
                storage.getLong(MID),
                storage.getString(STORE_ID),
                storage.getString(CLIENT_ID),
                PROVISION_TYPE_FACTORY_TEST,
                null);
    }

    protected void setAuthorized(boolean authorized) {
        storage.putBoolean(IS_AUTHORIZED, authorized);
    }

    public boolean isAuthorized() {
        // Defaults to false, so storage that has never held the flag counts as unauthorized.
        return storage.getBoolean(IS_AUTHORIZED, false);
    }

    public void setApiKey(byte[] apiKey) {
        // Null is ignored, so a key that has been stored cannot be cleared through this method.
        if (apiKey != null) {
            storage.putByteArray(API_KEY, apiKey);
        }
    }

    public byte[] getApiKey() {
        // A key stored before the client is authorized is withheld, and null is returned until the
        // flag has been set to true.
        return isAuthorized() ? storage.getByteArray(API_KEY) : null;
    }
}
