package io.mpos.shared.accessories.modules.listener
