/*
 * Formats a toggle as its name with its scope in parentheses.
 */
package io.mpos.featuretoggles

fun FeatureToggle.describeFeature() = "${this.featureName()} (${this.scope()})"
