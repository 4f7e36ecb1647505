/*
 * Builds the set of whitelist entries that an offline configuration carries. The set holds two
 * fixed entries, then one entry per accessory registered through addAccessory, then, when the
 * caller asks for INCLUDE_CONNECTED, one entry per accessory the provider reports at call time.
 * Every Accessory goes through the same private converter, which takes its serial number from the
 * accessory details. Registered accessories stay for the lifetime of the instance, so each later
 * result includes them.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.mock.MockConfiguration;
import io.mpos.provider.Provider;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class MockAccessoryWhitelist {

	/**
	 * Keeps insertion order and drops repeats by Accessory equality, so the registration order
	 * carries through to the returned set.
	 */
	private Set<Accessory> registeredAccessories = new LinkedHashSet<>();
	private Provider provider;

	public MockAccessoryWhitelist(Provider provider) {
		this.provider = provider;
	}

	private WhitelistAccessory toWhitelistAccessory(Accessory accessory) {
		AccessoryDetails accessoryDetails = accessory.getAccessoryDetails();

		WhitelistAccessory whitelistAccessory =
			new WhitelistAccessory(accessoryDetails.getSerialNumber(), "ACTIVE",
				"05987746-d78f-4e42-9876-618e57157ca7", accessory.getType(),
				accessoryDetails.getSerialNumber(), null);

		// MOCK accessories get DEVICE_PERFORMS_CHECK. Every other type gets OK, no required
		// configuration, software or firmware, and an empty encryption set rather than null.
		if (accessory.getType() == AccessoryType.MOCK) {
			whitelistAccessory.setUpdateStatus(WhitelistAccessory.UpdateStatus.DEVICE_PERFORMS_CHECK);
		} else {
			whitelistAccessory.setUpdateStatus(WhitelistAccessory.UpdateStatus.OK);
			whitelistAccessory.setRequiredConfiguration(null);
			whitelistAccessory.setRequiredSoftware(null);
			whitelistAccessory.setRequiredFirmware(null);
			whitelistAccessory.setRequiredEncryption(EnumSet.noneOf(WhitelistAccessory.RequiredEncryption.class));
		}

		return whitelistAccessory;
	}

	public Set<WhitelistAccessory> getWhitelistAccessories(MockConfiguration.WhitelistBehavior whitelistBehavior) {
		Set<WhitelistAccessory> whitelistAccessories = new LinkedHashSet<>();

		// The two fixed entries come first in every result, whatever the behavior.
		whitelistAccessories.add(new WhitelistAccessory(
				"06045370", "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", AccessoryType.MOCK, "06045370", null));
		whitelistAccessories.add(new WhitelistAccessory(
				"06045371", "ACTIVE", "05987746-d78f-4e42-9876-618e57157ca7", AccessoryType.MIURA_SHUTTLE, "06045371", null));

		for (Accessory accessory : registeredAccessories) {
			whitelistAccessories.add(toWhitelistAccessory(accessory));
		}

		// Connected accessories are read from the provider on each call. With any other behavior,
		// only the fixed and registered entries are returned.
		if (MockConfiguration.WhitelistBehavior.INCLUDE_CONNECTED == whitelistBehavior) {
			for (Accessory accessory : provider.getAccessories()) {
				whitelistAccessories.add(toWhitelistAccessory(accessory));
			}
		}

		return whitelistAccessories;
	}
	
	public void addAccessory(Accessory accessory) {
		registeredAccessories.add(accessory);
	}
}
