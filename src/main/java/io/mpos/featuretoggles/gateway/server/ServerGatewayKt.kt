/*
 * Short name for a gateway that takes server requests and emits server response actions.
 */
@file:JvmName("ServerGatewayKt")

package io.mpos.featuretoggles.gateway.server

import io.mpos.feature.Gateway
import io.mpos.featuretoggles.business.Action

internal typealias ServerGateway = Gateway<ServerRequest, Action.ServerResponse>
