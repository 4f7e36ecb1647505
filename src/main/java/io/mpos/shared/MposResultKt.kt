package io.mpos.shared
