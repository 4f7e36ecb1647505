/*
 * Holds a static byte array set once, when the class loads.
 */
package pl.jaldevan.nexo.domain;

public class SectionB {
    public static byte[] VEC2;

    static {
        SectionB.VEC2 = "".getBytes();
    }
}
