/*
 * Concrete MPT5 device type; it adds nothing to MPT5DeviceBase.
 */
package com.pritavel.mpt5lib.NationalSpecific;

import com.pritavel.mpt5lib.MPT5DeviceBase;

public class MPT5Device extends MPT5DeviceBase {
}
