/*
 * Narrows a set of requested card reader interfaces to those the processing options permit through
 * their payment detail sources. filterActiveInterfaces walks the requested set and runs one
 * private check per interface. Each check asks the options container whether at least one matching
 * source is allowed. The result therefore never holds an interface that was not requested.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.provider.ProcessingOptionsContainer;

import java.util.EnumSet;

public class ActiveInterfaceFilter {

    /**
     * Filters the given interfaces by the payment sources allowed in the
     * {@link io.mpos.shared.provider.ProcessingOptionsContainer}.
     * If permitted, selection of interfaces is from {NFC, MAGSTRIPE, ICC}
     * @return a subset of the given interfaces containing the interfaces permitted to be used.
     */
    public static EnumSet<AbstractCardProcessingModule.ActiveInterface> filterActiveInterfaces(ProcessingOptionsContainer processingOptionsContainer,
                                                                                EnumSet<AbstractCardProcessingModule.ActiveInterface> activeInterfaces)
    {
      // A fresh set is built, so the caller's set is left unchanged, and an empty request gives an
      // empty result.
      EnumSet<AbstractCardProcessingModule.ActiveInterface> res = EnumSet.noneOf(AbstractCardProcessingModule.ActiveInterface.class);
        for (AbstractCardProcessingModule.ActiveInterface activeInterface : activeInterfaces) {
            AbstractCardProcessingModule.ActiveInterface interfaceToActivate = null;
            // Example: a request of {ICC, NFC} with only NFC_ICC allowed gives {NFC}, because ICC
            // fails its check and NFC passes on NFC_ICC alone. An interface with no case here
            // keeps a null value and is dropped.
            switch (activeInterface) {
                case MAGSTRIPE:
                    if(isMagstripeAllowed(processingOptionsContainer)) {
                        interfaceToActivate = AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE;
                    }
                    break;
                case ICC:
                    if(isIccAllowed(processingOptionsContainer)) {
                        interfaceToActivate = AbstractCardProcessingModule.ActiveInterface.ICC;
                    }
                    break;
                case NFC:
                    if(isNfcAllowed(processingOptionsContainer)) {
                        interfaceToActivate = AbstractCardProcessingModule.ActiveInterface.NFC;
                    }
                    break;
            }
          if(interfaceToActivate != null) {
            res.add(interfaceToActivate);
          }
        }
        return res;
    }

    /**
     * Magstripe counts as allowed when either plain swipe or swipe fallback is permitted.
     */
    private static boolean isMagstripeAllowed(ProcessingOptionsContainer processingOptionsContainer) {
        return processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.MAGNETIC_STRIPE)
                || processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK);
    }

    private static boolean isIccAllowed(ProcessingOptionsContainer processingOptionsContainer) {
        return processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.ICC);
    }

    /**
     * NFC counts as allowed when either contactless source is permitted.
     */
    private static boolean isNfcAllowed(ProcessingOptionsContainer processingOptionsContainer) {
        return processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.NFC_MAGSTRIPE)
                || processingOptionsContainer.isSourceAllowed(PaymentDetailsSource.NFC_ICC);
    }
}
