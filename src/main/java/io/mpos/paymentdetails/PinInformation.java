/*
 * Reports PIN entry: its status, whether the type is online, offline or any, and a digit count.
 */
package io.mpos.paymentdetails;

public interface PinInformation {
	enum PinType {
		ONLINE, OFFLINE, ANY
	}

    PinInformationStatus getStatus();

    PinType getType();
    int getDigits();
}
