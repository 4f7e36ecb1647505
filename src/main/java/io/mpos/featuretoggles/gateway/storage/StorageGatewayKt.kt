/*
 * Names the storage gateway type without spelling out BaseGateway's request and response types.
 */
@file:JvmName("StorageGatewayKt")

package io.mpos.featuretoggles.gateway.storage

import io.mpos.feature.BaseGateway
import io.mpos.featuretoggles.business.Action

typealias StorageGateway = BaseGateway<StorageRequest, Action.StorageResponse>
