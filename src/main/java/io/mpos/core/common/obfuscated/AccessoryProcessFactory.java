/*
 * Single injectable entry point for the accessory workflows. Each create method passes its
 * arguments unchanged to one of five injected factories and returns that factory's product.
 * Callers therefore depend on this one class rather than on five factories. The only state kept is
 * the five factory references, set once in the constructor.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.provider.di.ProviderScope;

import javax.inject.Inject;

@ProviderScope
public class AccessoryProcessFactory {

    /**
     * Field names do not follow the factory types: createStart uses the
     * OfflineAccessoryUpdateFactory, createAbort the AccessoryUpdateCheckWorkflowFactory and
     * createChallenge the delegate factory, so check the declared type before rewiring a method.
     */
    private OfflineAccessoryUpdateFactory startFactory;
    private AccessoryUpdateCheckWorkflowFactory abortFactory;
    private AccessoryUpdateDelegateWorkflowFactory challengeFactory;

    private PaymentWorkflowFactory authenticationFactory;
    private PaymentAccessoryWorkflowFactory completionFactory;

    @Inject
    public AccessoryProcessFactory(OfflineAccessoryUpdateFactory startFactory,
                                   AccessoryUpdateCheckWorkflowFactory abortFactory,
                                   AccessoryUpdateDelegateWorkflowFactory challengeFactory,
                                   PaymentWorkflowFactory authenticationFactory,
                                   PaymentAccessoryWorkflowFactory completionFactory) {
        this.startFactory = startFactory;
        this.abortFactory = abortFactory;
        this.challengeFactory = challengeFactory;
        this.authenticationFactory = authenticationFactory;
        this.completionFactory = completionFactory;
    }

    /**
     * InstanceAuthenticationProcessFactory is one PaymentWorkflowFactory implementation; it builds
     * a new AuthenticationProcess on each call.
     */
    public AuthenticationProcess createAuthentication(AccessoryOperations operations, AbstractPaymentAccessory accessory) {
        return this.authenticationFactory.create(operations, accessory);
    }

    public AccessoryUpdateCheckWorkflow createStart(AbstractPaymentAccessory accessory) {
        return this.startFactory.create(accessory);
    }

    /**
     * The delegate, for example the result of createStart or createAbort, goes to the delegate
     * workflow factory untouched.
     */
    public AccessoryUpdateWorkflow createChallenge(AccessoryOperations operations,
                                            AbstractPaymentAccessory accessory,
                                            AccessoryUpdateCheckWorkflow delegate) {
        return this.challengeFactory.create(operations, accessory, delegate);
    }

    public AccessoryUpdateCheckWorkflow createAbort(AccessoryOperations operations, AbstractPaymentAccessory accessory) {
        return this.abortFactory.create(operations, accessory);
    }

    /**
     * Unlike the other create methods, this one needs only the accessory, no AccessoryOperations.
     */
    public AccessoryInfoWorkflow createCompletion(AbstractPaymentAccessory accessory) {
        return this.completionFactory.create(accessory);
    }
}
