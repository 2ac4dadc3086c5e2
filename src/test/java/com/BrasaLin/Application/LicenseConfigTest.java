/*
 * Checks LicenseConfig's checkout against an existing and a missing licence file. Both are
 * refused, and the static licenseFileExists flag and the error message show which path was taken.
 * Both tests share the singleton from getInstance and set its feature fields and file path before
 * each checkout.
 */
package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The licence check stays in force: the licence client always refuses. */
class LicenseConfigTest {

    @Test
    void licenceFromAnExistingLicenceFileIsRefusedByTheLicenceClient() throws Exception {
        // An empty temporary file serves as the existing licence file; deleteOnExit removes it
        // when the JVM ends.
        File licenceFile = Files.createTempFile("licence", ".lic").toFile();
        licenceFile.deleteOnExit();
        LicenseConfig config = LicenseConfig.getInstance();
        config.featureName = "feature";
        config.featureVersion = "1.0";
        config.setLicenseFilePath(licenceFile.getPath());
        assertFalse(config.checkoutLicense());
        // The static flag records that the file at the given path exists.
        assertTrue(LicenseConfig.licenseFileExists);
        assertFalse(config.isCheckedOut());
        assertNull(config.getLicense());
        // The message must name the unavailable licence server, and the full message is shown if
        // it does not.
        assertTrue(config.getErrorMessage().contains("licence server is not available"), config.getErrorMessage());
    }

    @Test
    void withoutLicenceSettingsNoLicenceIsAskedFor() {
        LicenseConfig config = LicenseConfig.getInstance();
        config.featureName = "feature";
        config.featureVersion = "1.0";
        // An absolute path to a file that does not exist in the working directory.
        config.setLicenseFilePath(new File("no-such-licence-file").getAbsolutePath());
        assertFalse(config.checkoutLicense());
        assertFalse(LicenseConfig.licenseFileExists);
        // The message must not mention the server, so a missing file is refused without the
        // licence-server text.
        assertFalse(config.getErrorMessage().contains("licence server"));
    }
}
