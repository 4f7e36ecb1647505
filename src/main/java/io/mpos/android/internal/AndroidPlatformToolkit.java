/*
 * Implements the platform toolkit for Android. The constructor builds one assets loader, device
 * information object, main-thread event dispatcher, localization toolbox and logger from the
 * context, and the getters hand out those same instances. createAccessory is the exception: each
 * call builds a new factory, creates the communication module first and then the accessory on top
 * of it.
 */
package io.mpos.android.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.android.shared.AndroidAssetsLoader;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.MposLogger;
import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.shared.communicationmodules.CommunicationModule;

import java.util.Locale;

public class AndroidPlatformToolkit implements PlatformToolkit {

    /**
     * Kept so that each createAccessory call can pass it on to the module constructors that need
     * an Android Context.
     */
    private Context mContext;

    private AssetsLoader mAssetsLoader;
    private DeviceInformation mDeviceInformation;
    private EventDispatcher mEventDispatcher;
    private SettableLocalizationToolbox mLocalizationToolbox;
    private MposLogger mLogger;

    public AndroidPlatformToolkit(Context context) {
        mContext = context;
        mAssetsLoader = new AndroidAssetsLoader(context);
        mDeviceInformation = new AndroidDeviceInformation(context);
        // The handler is bound to the main looper, so events fired from any thread run on the main
        // thread.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        mEventDispatcher = new AndroidEventDispatcher(mainThreadHandler);
        mLocalizationToolbox = new AndroidLocalizationToolbox(context);
        mLogger = new AndroidMposLogger();
    }

    @Override
    public DeviceInformation getDeviceInformation() {
        return mDeviceInformation;
    }

    @Override
    public AssetsLoader getAssetsLoader() {
        return mAssetsLoader;
    }

    @Override
    public Accessory createAccessory(AccessoryParameters accessoryParameters) {
        // The locale is read at call time, so a setLocale on the toolbox affects every accessory
        // created afterwards, unless the parameters carry their own locale.
        Locale locale = mLocalizationToolbox.getLocale();
        AndroidAccessoryFactory accessoryFactory = new AndroidAccessoryFactory(locale, accessoryParameters);
        CommunicationModule communicationModule = accessoryFactory.createCommunicationModule(mContext);
        return accessoryFactory.createAccessory(communicationModule);
    }

    @Override
    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    @Override
    public SettableLocalizationToolbox getLocalizationToolbox() {
        return mLocalizationToolbox;
    }

    @Override
    public MposLogger getLogger() {
        return mLogger;
    }

    @Override
    public boolean isDebugBuild() {
        // Always false in this implementation.
        return false;
    }
}
