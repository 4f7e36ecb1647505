package io.mpos.shared.transactionprovider.processparameters.steps.tipping
