/*
 * Contract that maps a list of application information entries to another such list.
 */
package io.mpos.shared.workflows.evaluator;

import io.mpos.shared.paymentdetails.DefaultApplicationInformation;

import java.util.List;

public interface AidEvaluator {
    List<DefaultApplicationInformation> evaluate(
            List<DefaultApplicationInformation> aids
    );
}
