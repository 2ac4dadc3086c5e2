/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which cannot be had here.
 * It replaces the licence server connection with one that always refuses: License.checkout
 * throws a FlexlmException. No key, no feature and no setting makes it grant a licence.
 */
package com.macrovision.flexlm;

/** A licence for a feature, from the licence source named; checkout always refuses. */
public class License {
    protected final FeatureSpecifier featureSpecifier;
    protected final LicenseSource licenseSource;

    public License(FeatureSpecifier featureSpecifier, String licenseSource, VendorInfo vendorInfo, Object options) {
        this.featureSpecifier = featureSpecifier;
        this.licenseSource = new LicenseSource(licenseSource);
    }

    /** Asks the licence server for the count of licences; this stand-in always refuses. */
    public boolean checkout(int count) throws FlexlmException {
        throw new FlexlmException("No licence for " + featureSpecifier.getName() + " " + featureSpecifier.getVersion()
                + " from " + licenseSource.getName() + ": the licence server is not available");
    }

    public FeatureSpecifier getFeatureSpecifier() {
        return featureSpecifier;
    }

    public LicenseSource getLicenseSource() {
        return licenseSource;
    }
}
