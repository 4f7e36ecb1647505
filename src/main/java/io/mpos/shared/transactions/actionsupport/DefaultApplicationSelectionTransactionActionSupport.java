/*
 * Holds, in final fields set once at construction, the card's selectable applications and extra
 * display lines handed to the integrator with an application selection request.
 */
package io.mpos.shared.transactions.actionsupport;

import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.transactions.actionsupport.ApplicationSelectionTransactionActionSupport;

import java.util.List;

/**
 * The applications of the card to choose from, with the text the accessory shows beside them.
 */
public class DefaultApplicationSelectionTransactionActionSupport implements ApplicationSelectionTransactionActionSupport {

	private final List<ApplicationInformation> applications;
	/**
	 * Reachable only through this class, since the interface declares just getApplications; the
	 * array passed in is the same array the getter returns.
	 */
	private final String[] additionalDisplayText;

	public DefaultApplicationSelectionTransactionActionSupport(List<ApplicationInformation> applications, String[] additionalDisplayText) {
		this.applications = applications;
		this.additionalDisplayText = additionalDisplayText;
	}

	@Override
	public List<ApplicationInformation> getApplications() {
		return applications;
	}

	public String[] getAdditionalDisplayText() {
		return additionalDisplayText;
	}
}
