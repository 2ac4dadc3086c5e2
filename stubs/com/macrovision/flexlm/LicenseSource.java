/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which cannot be had here.
 * It replaces the licence server connection with one that always refuses: License.checkout
 * throws a FlexlmException. No key, no feature and no setting makes it grant a licence.
 */
package com.macrovision.flexlm;

/** Where a licence comes from: a licence file path or server address. */
public class LicenseSource {
    protected final String name;

    public LicenseSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
