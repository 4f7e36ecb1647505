package io.mpos.mock;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigDecimal;

/**
 * The registered amount and subject steer the mock: the amount's cents pick the gateway
 * behaviour, and a subject picks a behaviour by name unless the amount has picked the gateway's.
 */
public class DefaultMockConfigurationTest {

    @Test
    public void amountCentsWinOverSubjectForTheGateway() {
        DefaultMockConfiguration configuration = new DefaultMockConfiguration();

        // The cents .07 pick the DECLINE gateway behaviour, so the subject on the next line
        // conflicts with the amount and is ignored.
        configuration.setupWithAmount(new BigDecimal("10.07"));
        configuration.setupWithSubjectIfAmountNotConflicting("ERROR_DURING_EXECUTE", new BigDecimal("10.07"));
        assertEquals(MockConfiguration.GatewayBehavior.DECLINE, configuration.getGatewayBehavior());

        // The cents .00 leave the gateway behaviour open, so the subject chooses it.
        configuration.setupWithAmount(new BigDecimal("10.00"));
        configuration.setupWithSubjectIfAmountNotConflicting("ERROR_DURING_REGISTER", new BigDecimal("10.00"));
        assertEquals(MockConfiguration.GatewayBehavior.ERROR_DURING_REGISTER, configuration.getGatewayBehavior());

        // This subject names an accessory behaviour, so it applies even with .07 cents. The amount
        // only conflicts with gateway subjects.
        configuration.setupWithSubjectIfAmountNotConflicting("DECLINE_ONLINE", new BigDecimal("10.07"));
        assertEquals(MockConfiguration.PaymentAccessoryBehavior.DECLINE_ONLINE, configuration.getPaymentAccessoryBehavior());

        // AMOUNT_UNUSED leaves the gateway behaviour as it was.
        configuration.setupWithAmount(DefaultMockConfiguration.AMOUNT_UNUSED);
        assertEquals(MockConfiguration.GatewayBehavior.ERROR_DURING_REGISTER, configuration.getGatewayBehavior());
    }
}
