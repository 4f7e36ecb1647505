/*
 * Supplies the Android implementations of the platform services and acts as the factory for
 * payment accessories. The constructor builds the helpers from the application context and hands
 * the assets loader to AssetsHandler. The getters then return those shared instances.
 * createAccessory works in two stages. First it picks a communication module from the accessory
 * family and connection type, then it wraps that module in a family-specific accessory. Vendor and
 * transport classes are looked up by name through reflection, so their libraries only need to be
 * on the classpath when that combination is actually requested.
 */
package io.mpos.android.shared;

import android.content.Context;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.android.core.obfuscated.AndroidImageHelper;
import io.mpos.android.core.obfuscated.AndroidLocalizationToolbox;
import io.mpos.android.core.obfuscated.AndroidSqlDriverFactory;
import io.mpos.android.core.obfuscated.AndroidTextToSpeechProxy;
import io.mpos.android.core.obfuscated.MissingClassMessages;
import io.mpos.logger.Log;
import io.mpos.mock.MockConfiguration;
import io.mpos.mock.MockDelay;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.platform.EventDispatcher;
import io.mpos.platform.PlatformToolkit;
import io.mpos.platform.SettableLocalizationToolbox;
import io.mpos.platform.SqlDriverFactory;
import io.mpos.platform.TextToSpeechProxy;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.AssetsHandler;
import io.mpos.shared.helper.IntegratorInformationHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.helper.SdkBuildType;
import io.mpos.shared.mock.MockCommunicationModule;
import io.mpos.shared.mock.MockPaymentAccessory;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class AndroidPlatformToolkit implements PlatformToolkit {

    private final AssetsLoader mAssetsLoader;
    private final Context mContext;
    private final DeviceInformation mDeviceInformation;
    private final MockDelay mockDelay;
    private final DelayConfig delayConfig;
    private final MockConfiguration mockConfiguration;
    private final EventDispatcher mEventDispatcher;
    private final SettableLocalizationToolbox mLocalizationToolbox;
    private final AbstractImageHelper abstractImageHelper;
    private final TextToSpeechProxy textToSpeechProxy;
    /**
     * Exposed through getSqlDriverFactory() under the SqlDriverFactory interface.
     */
    private final AndroidSqlDriverFactory sqliteDriverFactory;
    private final SdkBuildType sdkBuildType;

    /**
     * Every unsupported or unloadable combination ends in an IllegalArgumentException, and
     * families with no accessory branch return null.
     */
    @Override
    public Accessory createAccessory(AccessoryParameters accessoryParameters) {
        // use the last locale set in the toolkit as globally configured one
        Locale globallyConfiguredLocale = mLocalizationToolbox.getLocale();
        MockConfiguration mockConfiguration = this.mockConfiguration;
        MockDelay mockDelay              = this.mockDelay;
        DelayConfig delayConfig          = this.delayConfig;
        Context context                   = mContext;
        CommunicationModule communicationModule;

        // use the locale of the accessory parameters if one is set
        Locale configuredLocale = accessoryParameters.getLocale();
        // A locale in the parameters overrides the toolbox locale. For example, if the toolbox
        // holds German and the parameters hold French, the accessory gets French; if the
        // parameters hold null, it gets German.
        if (configuredLocale != null) {
            globallyConfiguredLocale = configuredLocale;
        }

        // First stage: choose the communication module. MOCK ignores the connection type
        // completely and always gets a mock module.
        switch (accessoryParameters.getAccessoryFamily()) {
            case UNKNOWN:
                throw new IllegalArgumentException(
                        "Cannot create communication module for accessory family mode UNKNOWN");
            case MOCK:
                communicationModule = new MockCommunicationModule(
                        mockConfiguration,
                        accessoryParameters,
                        mockDelay);
                break;
            default:
                // Every non-mock family is routed by connection type, and each case either assigns
                // communicationModule or throws.
                switch (accessoryParameters.getAccessoryConnectionType()) {
                    case UNKNOWN:
                        throw new IllegalArgumentException(
                                "Cannot create communication module for connection type UNKNOWN");
                    case TCP:
                        // TCP is accepted only for MIURA_MPI and VERIFONE_VIPA; every other family
                        // over TCP is rejected.
                        if (accessoryParameters.getAccessoryFamily() == AccessoryFamily.MIURA_MPI
                                || accessoryParameters.getAccessoryFamily() == AccessoryFamily.VERIFONE_VIPA) {
                            try {
                                // Any failure is reported as a missing-library
                                // IllegalArgumentException: the class being absent, no
                                // (AccessoryParameters) constructor, or the constructor itself
                                // throwing. The cause goes to the log only and is not chained.
                                Class comModuleClazz = Class.forName(
                                        "io.mpos.comlinks.tcp.TcpCommunicationModule");
                                Constructor comModuleConstructor = comModuleClazz
                                        .getConstructor(AccessoryParameters.class);
                                communicationModule = (CommunicationModule) comModuleConstructor
                                        .newInstance(accessoryParameters);
                            } catch (Exception e) {
                                final String errorMsg
                                        = "Can't create an TcpCommunicationModule instance. "
                                        + "Have you added the mpos.comlinks.tcp lib to your classpath?";
                                Log.e("AndroidAccessoryFactory", errorMsg, e);
                                throw new IllegalArgumentException(errorMsg);
                            }
                            // This break exits the inner switch and lands on the outer break
                            // below.
                            break;
                        } else {
                            throw new IllegalArgumentException("No implementation that allows to create accessory"
                                    + accessoryParameters.getAccessoryFamily() + "using connection type:"
                                    + accessoryParameters.getAccessoryConnectionType());
                        }
                    // Not limited by family: any family that is neither UNKNOWN nor MOCK may use
                    // this transport. It needs a (Context, AccessoryParameters) constructor and
                    // receives the application context.
                    case EXTERNAL_ACCESSORY:
                        try {
                            Class extComModuleClazz = Class.forName(
                                    "io.mpos.comlinks.bluetooth.ExternalCommunicationModule");
                            Constructor extComModuleConstructor = extComModuleClazz
                                    .getConstructor(Context.class, AccessoryParameters.class);
                            communicationModule = (CommunicationModule) extComModuleConstructor
                                    .newInstance(context, accessoryParameters);
                        } catch (Exception e) {
                            final String errorMsg
                                    = "Can't create an ExternalCommunicationModule instance. "
                                    + "Have you added the mpos.comlinks.bluetooth lib to your classpath?";
                            Log.e("AndroidAccessoryFactory", errorMsg, e);
                            throw new IllegalArgumentException(errorMsg);
                        }
                        break;
                    case INTEGRATED:
                        // INTEGRATED works only for PAX.
                        if (accessoryParameters.getAccessoryFamily() == AccessoryFamily.PAX) {
                            try {
                                Class intComModuleClazz = Class.forName(
                                        "io.mpos.accessories.pax.link.IntegratedCommunicationsModule");
                                Constructor intComModuleConstructor = intComModuleClazz
                                        .getConstructor(Context.class, AccessoryParameters.class);
                                communicationModule = (CommunicationModule) intComModuleConstructor
                                        .newInstance(context, accessoryParameters);
                            } catch (Exception e) {
                                final String errorMsg
                                        = "Can't create a IntegratedCommunicationsModule instance. "
                                        + "Have you added the mpos.accessories.pax lib to your classpath?";
                                Log.e("AndroidAccessoryFactory", errorMsg, e);
                                throw new IllegalArgumentException(errorMsg);
                            }
                            break;
                        } else {
                            throw new IllegalArgumentException("No implementation that allows to create accessory "
                                    + accessoryParameters.getAccessoryFamily() + " using connection type: "
                                    + accessoryParameters.getAccessoryConnectionType());
                        }
                    default:
                        throw new IllegalArgumentException("No implementation that allows to "
                                + "create accessory "
                                + "for connection type:"
                                + accessoryParameters.getAccessoryConnectionType());
                }
                // Reached only from the TCP, EXTERNAL_ACCESSORY and INTEGRATED paths that assigned
                // a module; all other paths have already thrown.
                break;
        }

        Accessory createdAccessory = null;

        AbstractPaymentAccessory abstractPaymentAccessory;
        // Second stage: wrap the module in an accessory matching the same family that chose the
        // module.
        switch (accessoryParameters.getAccessoryFamily()) {
            case UNKNOWN:
                throw new IllegalArgumentException("Cannot create accessory for type UNKNOWN");
            case VERIFONE_VIPA:
                try {
                    // The catch also covers setLocale and setIdleScreenText, so an exception from
                    // either is reported with the missing-class message too. Here the cause is
                    // chained.
                    Class vipaSdkClazz = Class.forName("io.mpos.accessories.vipa.VipaPaymentAccessory");
                    Constructor vipaSdkClazzConstructor = vipaSdkClazz
                            .getConstructor(CommunicationModule.class);
                    abstractPaymentAccessory = (AbstractPaymentAccessory) vipaSdkClazzConstructor
                            .newInstance(communicationModule);
                    abstractPaymentAccessory.setLocale(globallyConfiguredLocale);
                    // The idle text and the keep-alive flag from the parameters are applied
                    // together.
                    abstractPaymentAccessory.setIdleScreenText(
                            accessoryParameters.getIdleText(),
                            accessoryParameters.isKeepAlive());
                    createdAccessory = abstractPaymentAccessory;
                    break;
                } catch (Exception e) {
                    String errorMessage = MissingClassMessages.createMissingClassMessage("VipaPaymentAccessory",
                            "mpos.java.accessories.vipa");
                    Log.e("AndroidAccessoryFactory", errorMessage, e);
                    throw new IllegalArgumentException(errorMessage, e);
                }
            case MIURA_MPI:
                try {
                    Class miuraSdkClazz = Class.forName("io.mpos.accessories.miura.MiuraPaymentAccessory");
                    Constructor miuraSdkClazzConstructor = miuraSdkClazz
                            .getConstructor(CommunicationModule.class);
                    abstractPaymentAccessory = (AbstractPaymentAccessory) miuraSdkClazzConstructor
                            .newInstance(communicationModule);
                    abstractPaymentAccessory.setLocale(globallyConfiguredLocale);
                    abstractPaymentAccessory.setIdleScreenText(
                            accessoryParameters.getIdleText(),
                            accessoryParameters.isKeepAlive());
                    createdAccessory = abstractPaymentAccessory;
                    break;
                } catch (Exception e) {
                    String errorMessage = MissingClassMessages.createMissingClassMessage("MiuraPaymentAccessory",
                            "mpos.java.accessories.miura");
                    Log.e("AndroidAccessoryFactory", errorMessage, e);
                    throw new IllegalArgumentException(errorMessage, e);
                }
            // Returns directly without reflection and, unlike the other families, also takes
            // delayConfig.
            case MOCK:
                MockPaymentAccessory mockPaymentAccessory = new MockPaymentAccessory(
                            mockConfiguration,
                            communicationModule,
                            mockDelay,
                            delayConfig);
                mockPaymentAccessory.setLocale(globallyConfiguredLocale);
                mockPaymentAccessory.setIdleScreenText(accessoryParameters.getIdleText(),
                        accessoryParameters.isKeepAlive());
                return mockPaymentAccessory;
            // Only the locale is applied; PAX accessories get no idle screen text.
            case PAX:
                try {
                    Class paxSdkClazz = Class.forName("io.mpos.accessories.pax.PaxPaymentAccessory");
                    Constructor paxSdkClazzConstructor = paxSdkClazz.getConstructor(CommunicationModule.class);
                    // Cast straight to Accessory, so the PAX class need not extend
                    // AbstractPaymentAccessory.
                    createdAccessory = (Accessory) paxSdkClazzConstructor.newInstance(communicationModule);
                    createdAccessory.setLocale(globallyConfiguredLocale);
                    return createdAccessory;
                } catch (Exception e) {
                    String errorMessage = MissingClassMessages.createMissingClassMessage("PaxPaymentAccessory", "mpos.android.accessories.pax");
                    Log.e("AndroidAccessoryFactory", errorMessage, e);
                    throw new IllegalArgumentException(errorMessage, e);
                }
        }
        // VIPA and Miura break out of the switch with their accessory; families without an
        // accessory branch get null after a communication module has already been created for them.
        return createdAccessory;
    }

    public AndroidPlatformToolkit(Context context, MockConfiguration mockConfiguration, MockDelay mockDelay, DelayConfig delayConfig, DeviceInformation deviceInfo,
            EventDispatcher eventDispatcher, Profiler profiler, SdkBuildType sdkBuildType) {
        // Storing the application context keeps the toolkit and the helpers built from it from
        // holding on to an Activity.
        this.mContext = context.getApplicationContext();
        this.mockConfiguration = mockConfiguration;
        this.delayConfig = delayConfig;
        this.mAssetsLoader = new AndroidAssetsLoader(mContext);
        this.mDeviceInformation = deviceInfo;
        this.mockDelay = mockDelay;
        this.mEventDispatcher = eventDispatcher;
        // The locale set on this toolbox is the default that createAccessory applies when the
        // parameters carry none.
        this.mLocalizationToolbox = new AndroidLocalizationToolbox(mContext, new IntegratorInformationHelper());
        this.abstractImageHelper = new AndroidImageHelper(profiler);
        this.textToSpeechProxy = new AndroidTextToSpeechProxy(mContext);
        this.sqliteDriverFactory = new AndroidSqlDriverFactory(mContext);
        this.sdkBuildType = sdkBuildType;

        // Runs last, after the loader exists, so AssetsHandler gets the same loader that
        // getAssetsLoader() returns.
        AssetsHandler.init(mAssetsLoader);
    }

    @Override
    public boolean isDebugBuild() {
        // Delegates to the build type passed in at construction.
        return sdkBuildType.isDebugBuild();
    }

    @Override
    public AssetsLoader getAssetsLoader() {
        return mAssetsLoader;
    }

    @Override
    public DeviceInformation getDeviceInformation() {
        return mDeviceInformation;
    }

    @Override
    public EventDispatcher getEventDispatcher() {
        return mEventDispatcher;
    }

    @Override
    public AbstractImageHelper getImageHelper() {
        return abstractImageHelper;
    }

    @Override
    public SettableLocalizationToolbox getLocalizationToolbox() {
        return mLocalizationToolbox;
    }

    @Override
    public SqlDriverFactory getSqlDriverFactory() {
        return sqliteDriverFactory;
    }

    @Override
    public TextToSpeechProxy getTextToSpeechProxy() {
        // Engine presence is checked on every call, and null is returned when no text-to-speech
        // engine is present, so callers must handle null.
        return textToSpeechProxy.isTssEnginePresent() ? textToSpeechProxy : null;
    }
}
