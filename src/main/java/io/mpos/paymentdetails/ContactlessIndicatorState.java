/*
 * Lists the states a contactless indicator can show, from disabled to waiting for a card,
 * completed or error.
 */
package io.mpos.paymentdetails;

public enum ContactlessIndicatorState {
    DISABLED, OFF, IDLE, WAITING_FOR_CARD, COMPLETED, ERROR
}
