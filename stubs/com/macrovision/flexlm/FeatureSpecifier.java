/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which cannot be had here.
 * It replaces the licence server connection with one that always refuses: License.checkout
 * throws a FlexlmException. No key, no feature and no setting makes it grant a licence.
 */
package com.macrovision.flexlm;

/** Name and version of a licensed feature. */
public class FeatureSpecifier {
    protected final String name;
    protected final String version;

    public FeatureSpecifier(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
