/*
 * Ways an accessory may support getting encryption keys onto it.
 */
package io.mpos.shared.accessories;

public enum EncryptionKeyInjectionStrategy {
	NOT_SUPPORTED, KEY_GENERATION,KEY_LOADING
}
