/*
 * Holds three pairs of encoded strings. ClientIdentifier passes each pair to
 * AesCrypto.decryptBase64, with the first of a pair as the input and the second as the other
 * argument.
 */
package com.evlavio.blingvpn.constant;

public class SecretConstants {

    public static String encryptedValueOne = "3yXdaNYH37ZVSbUNFyjxzg==";
    public static String encryptedValueTwo = "0724ca0fd38e9db9";

    public static String encryptedValueThree = "qy3RhEdKXmhtgqVqqQoNpA==";
    public static String encryptedValueFour = "c684e4b669c8c784";

    public static String encryptedValueFive = "D3Cit3LqQElMD9LseFaMdA==";
    public static String encryptedValueSix = "05ad5e8863f3baf7";
}
