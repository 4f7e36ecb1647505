// Stand-in for the myPOS Glass SDK (com.mypos.glasssdk), which no registry serves: the currencies
// that the project's code pays in.
package com.mypos.glasssdk;

public enum Currency {
    EUR, DKK, CHF
}
