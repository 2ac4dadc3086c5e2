/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which cannot be had here.
 * It replaces the licence server connection with one that always refuses: License.checkout
 * throws a FlexlmException. No key, no feature and no setting makes it grant a licence.
 */
package com.macrovision.flexlm;

/** A licence refusal or error. */
public class FlexlmException extends Exception {
    public FlexlmException(String message) {
        super(message);
    }
}
