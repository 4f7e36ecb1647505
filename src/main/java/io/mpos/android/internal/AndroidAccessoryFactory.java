/*
 * Builds the communication module and then the accessory object for the accessory family and
 * connection type held in an AccessoryParameters. The MOCK family uses the mock classes imported
 * here. Every other implementation is loaded by class name at runtime through reflection, so a
 * device library only has to be on the classpath when that device is used. Callers call
 * createCommunicationModule first and pass its result to createAccessory. Both methods read the
 * same parameters, and the locale is fixed once in the constructor. A failure to load or construct
 * a class is logged with its cause and then thrown again as an IllegalArgumentException that
 * carries only a message.
 */
package io.mpos.android.internal;

import android.content.Context;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.logger.Log;
import io.mpos.shared.mock.MockCommunicationModule;
import io.mpos.shared.mock.MockPaymentAccessory;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class AndroidAccessoryFactory {

    /**
     * Tag passed to every error log call in this class.
     */
    public static final String LOG_TAG = "CommunicationModuleHelper";

    /**
     * Set once in the constructor and read by both create methods to choose which classes to
     * build.
     */
    private final AccessoryParameters mAccessoryParameters;
    /**
     * Resolved once in the constructor and applied to every accessory that createAccessory builds.
     */
    private Locale mLocale;

    public AndroidAccessoryFactory(Locale deviceLocale, AccessoryParameters accessoryParameters) {
        mAccessoryParameters = accessoryParameters;
        // A locale in the parameters wins over the device locale. For example, parameters with a
        // null locale on a device set to Locale.GERMANY give accessories Locale.GERMANY.
        if (mAccessoryParameters.getLocale() == null) {
            mLocale = deviceLocale;
        } else {
            mLocale = mAccessoryParameters.getLocale();
        }
    }

    /**
     * Checks the family first. MOCK ignores the connection type entirely. For any other family the
     * connection type picks the branch, and the family then picks the class within it. The context
     * is only passed to constructors that take one: the TCP and mock modules never see it.
     */
    public CommunicationModule createCommunicationModule(Context context) {
        CommunicationModule communicationModule;
        switch (mAccessoryParameters.getAccessoryFamily()) {
            case UNKNOWN:
                throw new IllegalArgumentException(
                        "Cannot create communication module for accessory family mode UNKNOWN");
            case MOCK:
                communicationModule = new MockCommunicationModule(mAccessoryParameters);
                break;
            // Covers every family other than UNKNOWN and MOCK; from here the connection type
            // decides.
            default:
                switch (mAccessoryParameters.getAccessoryConnectionType()) {
                    case UNKNOWN:
                        throw new IllegalArgumentException(
                                "Cannot create communication module for connection type UNKNOWN");
                    case TCP:
                        // Only these two families are accepted over TCP. For example, SEWOO with
                        // connection type TCP reaches the else branch and throws.
                        if (mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.MIURA_MPI
                                || mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.VERIFONE_VIPA) {
                            try {
                                // The class name is a plain string, so the compiler does not check
                                // it; moving or renaming the target class only fails at runtime,
                                // inside this try.
                                Class<?> clazz = Class.forName("io.mpos.comlinks.tcp.TcpCommunicationModule");
                                // getConstructor finds only a public constructor with exactly this
                                // parameter list, so the TCP module must take a single
                                // AccessoryParameters.
                                Constructor cons = clazz.getConstructor(new Class<?>[]{
                                        AccessoryParameters.class});
                                communicationModule = (CommunicationModule) cons
                                        .newInstance(mAccessoryParameters);
                            } catch (Exception ex) {
                                // Catching Exception covers a missing class, a missing
                                // constructor, a failing constructor (wrapped in
                                // InvocationTargetException) and a failed cast. Errors such as a
                                // LinkageError are not caught and pass through unchanged.
                                io.mpos.logger.Log.e(
                                        LOG_TAG,
                                        "Can't create an TcpCommunicationModule instance. Have you added the mpos.comlinks.tcp lib to your classpath?",
                                        ex);
                                throw new IllegalArgumentException(
                                        "Can't create an TcpCommunicationModule instance. Have you added the mpos.comlinks.tcp lib to your classpath?");
                            }
                        } else {
                            throw new IllegalArgumentException("No implementation that allows to create accessory" +
                                    mAccessoryParameters.getAccessoryFamily() + "using connection type:" +
                                    mAccessoryParameters.getAccessoryConnectionType());
                        }
                        break;
                    // SEWOO and BBPOS_WISEPAD get their own modules. Every other family falls back
                    // to the generic external module; for example, MIURA_MPI over
                    // EXTERNAL_ACCESSORY builds an ExternalCommunicationModule.
                    case EXTERNAL_ACCESSORY:
                        if (mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.SEWOO) {
                            try {
                                Class<?> clazz = Class
                                        .forName("io.mpos.accessories.sewoo.comlinks.SewooCommunicationModule");
                                // Unlike the TCP module, these constructors take the Android
                                // Context as their first argument, followed by the parameters.
                                Constructor cons = clazz.getConstructor(new Class<?>[]{
                                        Context.class, AccessoryParameters.class});
                                communicationModule = (CommunicationModule) cons.newInstance(context,
                                        mAccessoryParameters);
                            } catch (Exception ex) {
                                io.mpos.shared.helper.Log
                                        .e(LOG_TAG,
                                                "Can't create a SewooCommunicationModule instance. Have you added the mpos.accessories.sewoo lib to your classpath?",
                                                ex);
                                throw new IllegalArgumentException(
                                        "Can't create a SewooCommunicationModule instance. Have you added the mpos.accessories.sewoo lib to your classpath?");
                            }
                        } else if (mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.BBPOS_WISEPAD) {
                            try {
                                Class<?> clazz = Class
                                        .forName("io.mpos.accessories.bbpos.comlinks.WisePadCommunicationModule");
                                Constructor cons = clazz.getConstructor(new Class<?>[]{
                                        Context.class, AccessoryParameters.class});
                                communicationModule = (CommunicationModule) cons.newInstance(context,
                                        mAccessoryParameters);
                            } catch (Exception ex) {
                                io.mpos.shared.helper.Log
                                        .e(LOG_TAG,
                                                "Can't create a WisePadCommunicationModule instance. Have you added the mpos.accessories.bbpos lib to your classpath?",
                                                ex);
                                throw new IllegalArgumentException(
                                        "Can't create a WisePadCommunicationModule instance. Have you added the mpos.accessories.bbpos lib to your classpath?");
                            }
                        } else {
                            // Fallback for any family that is not SEWOO or BBPOS_WISEPAD.
                            try {
                                Class<?> clazz = Class
                                        .forName("io.mpos.comlinks.bluetooth.ExternalCommunicationModule");
                                Constructor cons = clazz.getConstructor(new Class<?>[]{Context.class, AccessoryParameters.class
                                });
                                communicationModule = (CommunicationModule) cons.newInstance(context,
                                        mAccessoryParameters);
                            } catch (Exception ex) {
                                io.mpos.shared.helper.Log
                                        .e(LOG_TAG,
                                                "Can't create an ExternalCommunicationModule instance. Have you added the mpos.comlinks.bluetooth lib to your classpath?",
                                                ex);
                                throw new IllegalArgumentException(
                                        "Can't create an ExternalCommunicationModule instance. Have you added the mpos.comlinks.bluetooth lib to your classpath?");
                            }
                        }
                        break;
                    // BBPOS_CHIPPER gets the Chipper module. Any other family, for example
                    // VERIFONE_E105 or MIURA_MPI, is given the Verifone E105 module.
                    case AUDIO_JACK:
                        if (mAccessoryParameters.getAccessoryFamily() == AccessoryFamily.BBPOS_CHIPPER) {
                            try {
                                Class<?> clazz = Class
                                        .forName("io.mpos.accessories.bbpos.comlinks.ChipperCommunicationModule");
                                Constructor cons = clazz.getConstructor(new Class<?>[]{
                                        Context.class, AccessoryParameters.class});
                                communicationModule = (CommunicationModule) cons.newInstance(context,
                                        mAccessoryParameters);
                            } catch (Exception ex) {
                                Log.e(LOG_TAG,
                                        "Can't create an BbposCommunicationModule instance. Have you added the mpos.accessories.bbpos lib to your classpath?",
                                        ex);
                                throw new IllegalArgumentException(
                                        "Can't create an BbposCommunicationModule instance. Have you added the mpos.accessories.bbpos lib to your classpath?");
                            }
                        } else {
                            try {
                                Class<?> clazz = Class
                                        .forName("io.mpos.comlinks.verifoneE105.VerifoneE105CommunicationModule");
                                Constructor cons = clazz.getConstructor(new Class<?>[]{
                                        Context.class, AccessoryParameters.class});
                                communicationModule = (CommunicationModule) cons.newInstance(context,
                                        mAccessoryParameters);
                            } catch (Exception ex) {
                                Log.e(LOG_TAG,
                                        "Can't create an VerifoneE105CommunicationModule instance. Have you added the mpos.comlinks.verifone-e105 lib to your classpath?",
                                        ex);
                                throw new IllegalArgumentException(
                                        "Can't create an VerifoneE105CommunicationModule instance. Have you added the mpos.comlinks.verifone-e105 lib to your classpath?");
                            }
                        }
                        break;
                    // Any connection type not handled above throws instead of returning null.
                    default:
                        throw new IllegalArgumentException("No implementation that allows to create accessory for connection type:" +
                                mAccessoryParameters.getAccessoryConnectionType());
                }
                break;
        }
        // Every path to this line has assigned the module, because each branch either assigns it
        // or throws; the compiler's definite-assignment check enforces this.
        return communicationModule;
    }

    /**
     * Chooses the accessory class from the family alone and passes the module through without
     * checking which kind it is. Every branch sets the locale. Idle screen text is only set for
     * MOCK and MIURA_MPI (with the keep-alive flag) and for VERIFONE_VIPA (text only). A family
     * that matches none of the cases throws nothing and returns null.
     */
    public Accessory createAccessory(CommunicationModule communicationModule) {
        Accessory accessory = null;
        switch (mAccessoryParameters.getAccessoryFamily()) {
            case UNKNOWN:
                throw new IllegalArgumentException("Cannot create accessory for type UNKNOWN");
            case MOCK:
                // The mock accessory is built directly, without reflection, and gets the same
                // locale and idle text that MIURA_MPI receives.
                AbstractPaymentAccessory paymentAccessory = new MockPaymentAccessory(communicationModule);
                paymentAccessory.setLocale(mLocale);
                paymentAccessory.setIdleScreenText(mAccessoryParameters.getIdleText(), mAccessoryParameters.isKeepAlive());
                accessory = paymentAccessory;
                break;
            case MIURA_MPI:
                try {
                    Class<?> clazz = Class.forName("io.mpos.accessories.miura.MiuraPaymentAccessory");
                    Constructor cons = clazz.getConstructor(new Class<?>[]{CommunicationModule.class});
                    // The cast requires the loaded class to extend AbstractPaymentAccessory. If it
                    // does not, the ClassCastException is caught and turned into the
                    // IllegalArgumentException below.
                    paymentAccessory = (AbstractPaymentAccessory) cons.newInstance(communicationModule);
                    accessory = (Accessory) paymentAccessory;
                    paymentAccessory.setLocale(mLocale);
                    // The setters run inside the try, so an exception thrown by setLocale or
                    // setIdleScreenText is also reported with the "can't create" message.
                    paymentAccessory.setIdleScreenText(mAccessoryParameters.getIdleText(), mAccessoryParameters.isKeepAlive());
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Can't create a MiuraPaymentAccessory instance.", ex);
                    throw new IllegalArgumentException("Can't create a MiuraPaymentAccessory instance. Did you add io.mpos.accessories.miura package to your classpath?");
                }
                break;
            case SEWOO:
                try {
                    Class<?> clazz = Class.forName("io.mpos.accessories.sewoo.SewooAccessory");
                    Constructor cons = clazz.getConstructor(new Class<?>[]{CommunicationModule.class});
                    // Cast only to Accessory, so this class has no AbstractPaymentAccessory
                    // requirement and gets no idle screen text.
                    accessory = (Accessory) cons.newInstance(communicationModule);
                    accessory.setLocale(mLocale);
                } catch (Exception ex) {
                    Log.e(LOG_TAG,
                            "Can't create a SewooAccessory instance. Have you added the mpos.accessories.sewoo lib to your classpath?", ex);
                    throw new IllegalArgumentException("Can't create a SewooAccessory instance. Have you added the mpos.accessories.sewoo lib to your classpath?");
                }
                break;
            case VERIFONE_E105:
                try {
                    Class<?> clazz = Class.forName("io.mpos.accessories.verifone.VerifoneE105PaymentAccessory");
                    Constructor cons = clazz.getConstructor(new Class<?>[]{CommunicationModule.class});
                    accessory = (Accessory) cons.newInstance(communicationModule);
                    accessory.setLocale(mLocale);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Can't create a VerifoneE105PaymentAccessory instance. Did you add the mpos.accessories.verifone-e105 library to your classpath?", ex);
                    throw new IllegalArgumentException("Can't create a VerifoneE105PaymentAccessory instance. Did you add the mpos.accessories.verifone-e105 library to your classpath?");
                }
                break;
            case VERIFONE_VIPA:
                try {
                    Class<?> clazz = Class.forName("io.mpos.accessories.vipa.VipaPaymentAccessory");
                    Constructor cons = clazz.getConstructor(new Class<?>[]{CommunicationModule.class});
                    accessory = (Accessory) cons.newInstance(communicationModule);
                    accessory.setLocale(mLocale);
                    // Uses the one-argument setIdleScreenText on Accessory, so the keep-alive flag
                    // from the parameters is not passed on for this family.
                    accessory.setIdleScreenText(mAccessoryParameters.getIdleText());
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Can't create a VipaPaymentAccessory instance. Did you add the mpos.accessories.vipa library to your classpath?", ex);
                    throw new IllegalArgumentException("Can't create a VipaPaymentAccessory instance. Did you add the mpos.accessories.vipa library to your classpath?");
                }
                break;
            // Both BBPOS families share one accessory class. The transport comes from the module:
            // WisePad is reached over EXTERNAL_ACCESSORY, and Chipper over AUDIO_JACK.
            case BBPOS_WISEPAD:
            case BBPOS_CHIPPER:
                try {
                    Class<?> clazz = Class.forName("io.mpos.accessories.bbpos.BbposPaymentAccessory");
                    Constructor cons = clazz.getConstructor(new Class<?>[]{CommunicationModule.class});
                    accessory = (Accessory) cons.newInstance(communicationModule);
                    accessory.setLocale(mLocale);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "Can't create a BbposPaymentAccessory instance. Did you add the mpos.accessories.bbpos library to your classpath?", ex);
                    throw new IllegalArgumentException("Can't create a BbposPaymentAccessory instance. Did you add the mpos.accessories.bbpos library to your classpath?");
                }
                break;
        }
        return accessory;
    }
}
