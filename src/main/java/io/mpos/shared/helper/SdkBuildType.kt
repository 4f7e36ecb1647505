/*
 * Carries one flag, whether this is a debug build, with data-class value equality.
 */
package io.mpos.shared.helper

data class SdkBuildType(val isDebugBuild: Boolean)
