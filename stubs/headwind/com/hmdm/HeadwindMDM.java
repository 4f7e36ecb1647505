// Stand-in for com.hmdm.HeadwindMDM of the Headwind MDM library (an AAR that no registry serves). The library
// binds to the service of the Headwind MDM agent app (package com.hmdm.launcher) and reads the device's MDM
// values from it. This stand-in does the same with a plain Binder protocol: connect() binds to the agent's
// service if the agent is installed, and each getter asks the connected service for its current values
// (transaction QUERY_CONFIG: the API key in, a Bundle with IMEI, DEVICE_ID and VERSION out).
// Only the members that the app calls are here.
package com.hmdm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class HeadwindMDM {
    public static final String AGENT_PACKAGE = "com.hmdm.launcher";
    public static final String ACTION_CONNECT = "com.hmdm.action.Connect";
    public static final String DESCRIPTOR = "com.hmdm.IMdmApi";
    public static final int QUERY_CONFIG = IBinder.FIRST_CALL_TRANSACTION;

    public interface EventHandler {
        void onHeadwindMDMConnected();

        void onHeadwindMDMDisconnected();

        /**
         * This stub never calls onHeadwindMDMConfigChanged, unlike the Headwind MDM library, which
         * calls it when the agent reports changed settings.
         */
        void onHeadwindMDMConfigChanged();
    }

    private static HeadwindMDM instance;

    private String apiKey;
    private IBinder agent;
    private ServiceConnection connection;

    public static synchronized HeadwindMDM getInstance() {
        if (instance == null) {
            instance = new HeadwindMDM();
        }
        return instance;
    }

    public boolean isConnected() {
        return agent != null && agent.isBinderAlive();
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public boolean connect(Context context, final EventHandler handler) {
        Intent intent = new Intent(ACTION_CONNECT).setPackage(AGENT_PACKAGE);
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return false;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                agent = service;
                if (handler != null) {
                    handler.onHeadwindMDMConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                agent = null;
                if (handler != null) {
                    handler.onHeadwindMDMDisconnected();
                }
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            return false;
        }
        return true;
    }

    public void disconnect(Context context) {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        agent = null;
    }

    public boolean isManaged() {
        return queryConfig() != null;
    }

    public String getImei() {
        Bundle config = queryConfig();
        return config != null ? config.getString("IMEI") : null;
    }

    public int getVersion() {
        Bundle config = queryConfig();
        return config != null ? config.getInt("VERSION") : 0;
    }

    public String getDeviceId() {
        Bundle config = queryConfig();
        return config != null ? config.getString("DEVICE_ID") : null;
    }

    private Bundle queryConfig() {
        IBinder binder = agent;
        if (binder == null) {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeString(apiKey);
            if (!binder.transact(QUERY_CONFIG, data, reply, 0)) {
                return null;
            }
            reply.readException();
            return reply.readBundle(HeadwindMDM.class.getClassLoader());
        } catch (RemoteException | RuntimeException e) {
            return null;
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
