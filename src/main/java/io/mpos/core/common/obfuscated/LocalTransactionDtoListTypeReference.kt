/*
 * Gives Jackson a type token for one LocalOfflineTransactionDTO, used when fetching transaction
 * pages.
 */
package io.mpos.core.common.obfuscated

import com.fasterxml.jackson.core.type.TypeReference
import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO

class LocalTransactionDtoListTypeReference: TypeReference<LocalOfflineTransactionDTO>()
