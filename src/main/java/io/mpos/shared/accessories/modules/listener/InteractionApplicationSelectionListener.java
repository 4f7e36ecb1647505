/*
 * Both callbacks pass back the list offered to the cardholder; success adds the chosen entry,
 * failure the error in its place.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;

import java.util.List;

/**
 * The card application the cardholder chose from the offered list.
 */
public interface InteractionApplicationSelectionListener {

    void success(Accessory accessory, List<ApplicationInformation> applications, ApplicationInformation selectedApplication);

    void failure(Accessory accessory, List<ApplicationInformation> applications, MposError error);
}
