package io.mpos.featuretoggles.business
