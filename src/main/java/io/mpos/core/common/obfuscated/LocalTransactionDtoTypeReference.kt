/*
 * Gives Jackson a type token for one LocalOfflineTransactionDTO, used when finding one
 * transaction.
 */
package io.mpos.core.common.obfuscated

import com.fasterxml.jackson.core.type.TypeReference
import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO

class LocalTransactionDtoTypeReference: TypeReference<LocalOfflineTransactionDTO>()
