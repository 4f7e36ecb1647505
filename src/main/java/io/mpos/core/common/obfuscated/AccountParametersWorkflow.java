/*
 * An abortable workflow step that accepts account parameters through a setter.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.account.AccountParameters;

public interface AccountParametersWorkflow extends Abortable2 {

    void setAccountParameters(AccountParameters accountParameters);

}
