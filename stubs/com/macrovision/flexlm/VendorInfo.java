/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which cannot be had here.
 * It replaces the licence server connection with one that always refuses: License.checkout
 * throws a FlexlmException. No key, no feature and no setting makes it grant a licence.
 */
package com.macrovision.flexlm;

/** The vendor's data that a licence is checked against; this stand-in holds none. */
public class VendorInfo {
    public VendorInfo() throws FlexlmException {
    }
}
