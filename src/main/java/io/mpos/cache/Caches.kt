package io.mpos.cache
