/*
 * Concrete FP5 device type; it adds nothing to FP5DeviceBase.
 */
package com.pritavel.mpt5lib.NationalSpecific;

import com.pritavel.mpt5lib.FP5DeviceBase;

public class FP5Device extends FP5DeviceBase {
}
