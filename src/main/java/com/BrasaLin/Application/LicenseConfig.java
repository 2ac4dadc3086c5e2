package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.BrasaLin.Refraction.RefractionContext;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.solvofen.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Holds the license connection settings as one shared instance, created through getInstance, with
 * every string field kept non-null. loadSettings fills the fields from environment variables and
 * falls back to user preferences, and saveSettings writes them back to preferences. verifyLicense
 * takes a feature name and the plugin's change log. It then runs either a plugin configuration
 * check or a FlexLM checkout, and opens a modal SettingsPanel when neither succeeds.
 * buildLicenseString turns the current fields into the license source text that checkoutLicense
 * hands to the FlexLM License.
 */
public class LicenseConfig implements FlexlmConstants {
private String serverAddress;
private String customer;
private String company;
private String productCode;
private String project;
private String region;
private String channel;
private String version;
private String secondaryKey;
private String site;
private String serialNumber;
private String hostId;
private String licenseFilePath;
private boolean checkedOut;
/**
 * Shared instance created on first getInstance call; the static initializer sets it to null.
 */
protected static LicenseConfig instance;
/**
 * Assigned only when checkoutLicense reaches the end of its try block; null before that.
 */
protected License license;
public String featureName;
public String featureVersion;
/**
 * Static, so it is shared by all instances; buildLicenseString recomputes it on each call and
 * reads it straight after.
 */
public static Boolean licenseFileExists;
/**
 * Starts empty; only checkoutLicense's two catch blocks set it, each with its own prefix before
 * the exception message.
 */
private String errorMessage;

/**
 * Prints each field on its own line after pre and a label from the string table; any exception
 * goes to ExceptionMonitor instead of reaching the caller.
 */
public void printSettings(String pre) {
try {
 	System.out.println(pre + strings[25] + this.serverAddress);
 	System.out.println(pre + strings[7] + this.customer);
 	System.out.println(pre + strings[51] + this.company);
 	System.out.println(pre + strings[43] + this.productCode);
 	System.out.println(pre + strings[30] + this.project);
 	System.out.println(pre + strings[68] + this.region);
 	System.out.println(pre + strings[36] + this.channel);
 	System.out.println(pre + strings[39] + this.channel);
 	System.out.println(pre + strings[39] + this.channel);
 	System.out.println(pre + strings[39] + this.channel);
 	System.out.println(pre + strings[39] + this.channel);
 	System.out.println(pre + strings[39] + this.channel);
 	System.out.println(pre + strings[65] + this.licenseFilePath);
 	System.out.println(pre + strings[63] + this.featureName);
 	System.out.println(pre + strings[56] + this.featureVersion);
 	System.out.println(pre + strings[54] + this.errorMessage);
}
catch (Exception exc) {
 	ExceptionMonitor.add(exc);
}
}

/**
 * Protected, so outside code goes through getInstance. All string fields start as "" because
 * loadSettings and buildLicenseString call length() on them without null checks.
 */
protected LicenseConfig() {
int[] keyData = SettingsPanel.getKeyData();
this.checkedOut = false;
this.featureName = "";
this.featureVersion = "";
this.errorMessage = "";
this.customer = "";
this.serverAddress = "";
this.project = "";
this.company = "";
this.region = "";
this.productCode = "";
this.channel = "";
this.version = "";
this.secondaryKey = "";
this.site = "";
this.serialNumber = "";
this.hostId = "";
this.licenseFilePath = "";
// When Environment.e holds the string-table value, stored preferences are emptied before any
// settings are loaded.
if(Environment.e.containsValue(strings[10])) {
 	this.clearPreferences();
}
// A null result from SettingsPanel.getKeyData makes RefractionContext hold a three-element array
// of zeros.
if (keyData == null) {
 	RefractionContext.setFlags(new int[3]);
}
}

public String  getErrorMessage() {
 	return this.errorMessage;
}

/**
 * Writes "" under the same thirteen preference keys that saveSettings uses, so stored values are
 * blanked rather than removed; failures are reported, not thrown.
 */
private void clearPreferences() {
try {
 	Preferences prefs = Preferences.userRoot();
 	prefs.put(strings[44], "");
 	prefs.put(strings[27], "");
 	prefs.put(strings[58], "");
 	prefs.put(strings[75], "");
 	prefs.put(strings[12], "");
 	prefs.put(strings[72], "");
 	prefs.put(strings[40], "");
 	prefs.put(strings[16], "");
 	prefs.put(strings[5], "");
 	prefs.put(strings[73], "");
 	prefs.put(strings[70], "");
 	prefs.put(strings[14], "");
 	prefs.put(strings[28], "");
}
catch (Exception exc) {
 	ExceptionMonitor.add(exc);
}
}

/**
 * Sets twelve fields from environment variables, where a missing variable becomes "" through the
 * setters. Preferences are then checked in pairs. Any exception stops the remaining steps, is
 * reported to ExceptionMonitor, and leaves the fields set so far unchanged.
 */
public void loadSettings() {
try {
 	Preferences prefs = Preferences.userRoot();
 	try {
 	 	this.setCustomer(System.getenv(strings[18]));
 	 	this.setProject(System.getenv(strings[32]));
 	 	this.setRegion(System.getenv(strings[55]));
 	 	this.setServerAddress(System.getenv(strings[20]));
 	 	this.setCompany(System.getenv(strings[17]));
 	 	this.setProductCode(System.getenv(strings[9]));
 	 	this.setVersion(System.getenv(strings[74]));
 	 	this.setChannel(System.getenv(strings[61]));
 	 	this.setSite(System.getenv(strings[69]));
 	 	this.setSecondaryKey(System.getenv(strings[42]));
 	 	this.setHostId(System.getenv(strings[0]));
 	 	this.setSerialNumber(System.getenv(strings[33]));
 	 	// The first field of each pair decides whether preferences are used, and then both fields
 	 	// are replaced. Example: region unset in the environment but product code set there; both
 	 	// now come from preferences, and the product code becomes "" if no preference is stored.
 	 	if (this.region.length() == 0) {
 	 	 	this.setRegion(prefs.get(strings[23]	, ""));
 	 	 	this.setProductCode(prefs.get(strings[53], ""));
 	 	}
 	}
 	catch (Exception exc) {
 	 	throw wrapException(exc);
 	}
 	try {
 	 	if (this.project.length() == 0) {
 	 	 	this.setProject(prefs.get(strings[29], ""));
 	 	 	this.setCompany(prefs.get(strings[64], ""));
 	 	}
 	}
 	catch (Exception exc) {
 	 	throw wrapException(exc);
 	}
 	try {
 	 	if (this.customer.length() == 0) {
 	 	 	this.setCustomer(prefs.get(strings[46], ""));
 	 	 	this.setServerAddress(prefs.get(strings[4], ""));
 	 	}
 	}
 	catch (Exception exc) {
 	 	throw wrapException(exc);
 	}
 	try {
 	 	if (this.hostId.length() == 0) {
 	 	 	this.setHostId(prefs.get(strings[47], ""));
 	 	 	this.setSerialNumber(prefs.get(strings[2], ""));
 	 	}
 	}
 	catch (Exception exc) {
 	 	throw wrapException(exc);
 	}
 	try {
 	 	if (this.site.length() == 0) {
 	 	 	this.setSite(prefs.get(strings[15], ""));
 	 	 	this.setSecondaryKey(prefs.get(strings[8], ""));
 	 	}
 	}
 	catch (Exception exc) {
 	 	throw wrapException(exc);
 	}
 	try {
 	 	if (this.version.length() == 0) {
 	 	 	this.setVersion(prefs.get(strings[35], ""));
 	 	 	this.setChannel(prefs.get(strings[13], ""));
 	 	}
 	}
 	catch (Exception exc) {
 	 	throw wrapException(exc);
 	}
 	// The license file path is never read from the environment; it always comes from preferences,
 	// defaulting to "".
 	this.setLicenseFilePath(prefs.get(strings[21], ""));
}
catch(Exception exc) {
 	ExceptionMonitor.add(exc);
}
}

/**
 * Stores the thirteen settings in user-root preferences; exceptions are reported to
 * ExceptionMonitor rather than thrown.
 */
public void saveSettings() {
try {
 	Preferences prefs = Preferences.userRoot();
 	prefs.put(strings[44], this.serverAddress);
 	prefs.put(strings[27], this.company);
 	prefs.put(strings[58], this.productCode);
 	prefs.put(strings[75], this.customer);
 	prefs.put(strings[12], this.project);
 	prefs.put(strings[72], this.region);
 	prefs.put(strings[16], this.channel);
 	prefs.put(strings[73], this.secondaryKey);
 	prefs.put(strings[14], this.serialNumber);
 	prefs.put(strings[5], this.version);
 	prefs.put(strings[70], this.site);
 	prefs.put(strings[28], this.hostId);
 	prefs.put(strings[40], this.licenseFilePath);
}
catch(Exception exc) {
 	ExceptionMonitor.add(exc);
}
}

/**
 * Creates the instance lazily. If the constructor throws, the stack trace is printed and null is
 * returned, so callers may get null.
 */
public static LicenseConfig getInstance() {
try {
 	try {
 	 	if(instance == null) {
 	 	 	instance = new LicenseConfig();
 	 	}
 	}
 	catch (Exception exc) {
 	 	throw wrapException(exc);
 	}
 	return instance;
}
catch(Exception exc) {
 	exc.printStackTrace();
 	return null;
}
}

/**
 * Builds the vendor information for a License. A FlexlmException shows an error dialog and exits
 * the process with status 1, so the method never returns normally after that failure.
 */
private static VendorInfo createVendorInfo() {
VendorInfo vendor = null;
try {
 	vendor = new FlexVendorInfo();
}
catch (FlexlmException ex) {
 	JOptionPane.showMessageDialog(new JFrame(), ex.getMessage(), strings[52], JOptionPane.ERROR_MESSAGE);
 	System.exit(1);
}
return vendor;
}

/**
 * Stores featureName, then sets featureVersion to the part of the change log's currentVersion
 * before the index that lastIndexOf returns. When PluginManager reports checkConfig and not
 * overrideOK, the Omega configuration check decides checkedOut; otherwise a FlexLM checkout does.
 * Any exception is printed and turns into false.
 */
public Boolean verifyLicense(String featureName, IChangeLog pluginChangeLog) {
SettingsPanel.getKeyData();
try {
 	this.featureName = featureName;
 	String currentVersion = pluginChangeLog.currentVersion();
 	try {
 	 	this.featureVersion = currentVersion.substring(0, currentVersion.lastIndexOf(""));
 	 	System.out.println(strings[37] + this.featureName);
 	 	System.out.println(strings[50] + currentVersion);
 	 	System.out.println(strings[26] + this.featureVersion);
 	 	if(PluginManager.singleton().checkConfig() && !PluginManager.singleton().overrideOK()) {
 	 	 	try {
 	 	 	 	System.out.println(strings[41]);
 	 	 	 	this.checkedOut = this.checkOmegaConfig();
 	 	 	}
 	 	 	catch (Exception exc) {
 	 	 	 	throw wrapException(exc);
 	 	 	}
 	 	}
 	 	else {
 	 	 	try {
 	 	 	 	System.out.println(strings[59]);
 	 	 	 	this.checkedOut = this.checkoutLicense();
 	 	 	}
 	 	 	catch (Exception exc) {
 	 	 	 	throw wrapException(exc);
 	 	 	}
 	 	}
 	}
 	catch (Exception exc) {
 	 	throw wrapException(exc);
 	}
 	// A successful check returns at once, so the dialog appears only when the check fails.
 	if (this.checkedOut) {
 	 	return true;
 	}
 	// The dialog is modal, so setVisible blocks until it closes; only then is the panel's
 	// validated result read and returned.
 	SettingsPanel settingsPanel = new SettingsPanel(this);
 	JDialog dialog = new JDialog(new JFrame(), true);
 	dialog.add(settingsPanel);
 	dialog.setTitle(strings[49] + this.featureName);
 	dialog.pack();
 	dialog.setLocationRelativeTo(null);
 	dialog.setVisible(true);
 	return settingsPanel.getValidated();
}
catch (Exception exc) {
 	exc.printStackTrace();
 	return false;
}
}

/**
 * featureName and featureVersion must each be non-null and non-empty, each check having its own
 * message, because FeatureSpecifier is built from them. These are plain Exceptions, so they reach
 * the second catch and get the second prefix.
 */
public Boolean checkoutLicense() {
try {
 	if(this.featureName == null) {
 	 	throw new Exception(strings[22]);
 	}
 	if(this.featureName.length() == 0) {
 	 	throw new Exception(strings[60]);
 	}
 	if(this.featureVersion == null) {
 	 	throw new Exception(strings[31]);
 	}
 	if(this.featureVersion.length() == 0) {
 	 	throw new Exception(strings[3]);
 	}
 	FeatureSpecifier fs = new FeatureSpecifier(this.featureName, this.featureVersion);
 	String licenseString = this.buildLicenseString();
 	System.out.println(strings[45] + licenseString);
 	// An empty license string is rejected before any License object is created.
 	if(licenseString.length() == 0) {
 	 	throw new Exception(strings[57]);
 	}
 	License lic = new License(fs, licenseString, createVendorInfo(), null);
 	System.out.println(strings[19] + licenseString);
 	// The checkout result is stored in checkedOut, and the License object is kept in the license
 	// field.
 	this.checkedOut = lic.checkout(1);
 	System.out.println(strings[62]);
 	System.out.println(strings[24] + this.featureName + strings[71] + lic.getFeatureSpecifier().getVersion() + strings[76] + lic.getLicenseSource().getName());
 	this.license = lic;
 	return true;
}
catch (FlexlmException exc) {
 	String message = exc.getMessage();
 	this.errorMessage = strings[11] + message;
 	return false;
}
catch(Exception exc) {
 	exc.printStackTrace();
 	String message = exc.getMessage();
 	this.errorMessage = strings[48] + message;
 	return false;
}
}

/**
 * Creates an OmegaIoServer and registers it as the current plugin's config service before checking
 * it, so the plugin keeps it whatever the check returns. Exceptions are reported and yield false.
 */
private boolean checkOmegaConfig() {
try {
 	System.out.println(strings[38]);
 	OmegaIoServer omegaSrv = new OmegaIoServer();
 	PluginManager.singleton().currentPlugin().setConfigService(omegaSrv);
 	return omegaSrv.checkConfig();
}
catch(Exception exc) {
 	ExceptionMonitor.add(exc);
 	return false;
}
}

public String getServerAddress() {
return this.serverAddress;
}

/**
 * Every setter turns null into "", which keeps each string field non-null for the length() checks
 * elsewhere.
 */
public void setServerAddress(String value) {
if(value == null) {
 	value = "";
}
this.serverAddress = value;
}

public String getCustomer() {
return this.customer;
}

public void setCustomer(String value) {
if(value == null) {
 	value = "";
}
this.customer = value;
}

public String getCompany() {
return this.company;
}

public void setCompany(String value) {
if(value == null) {
 	value = "";
}
this.company = value;
}

public String getProject() {
return this.project;
}

public void setProject(String value) {
if(value == null) {
 	value = "";
}
this.project = value;
}

public String getProductCode() {
return this.productCode;
}

public void setProductCode(String value) {
if(value == null) {
 	value = "";
}
this.productCode = value;
}

public String getRegion() {
return this.region;
}

public void setRegion(String value) {
if(value == null) {
 	value = "";
}
this.region = value;
}

public String getLicenseFilePath() {
return this.licenseFilePath;
}

public void setLicenseFilePath(String value) {
if(value == null) {
 	value = "";
}
this.licenseFilePath = value;
}

/**
 * Starts the string with the license file path when that file exists, then appends three
 * pair-based segments. Within a pair (a, b), nothing is added when b is empty; one-argument format
 * strings[34] is used with b when only b is set; two-argument format strings[6] is used with a and
 * b when both are set. Example: serverAddress "" and customer "c" give String.format(strings[34],
 * "c").
 */
public String buildLicenseString() {
String builtLicenseString = "";
SettingsPanel.getKeyData();
// An empty path counts as a missing file, so File.exists is called only on a non-empty path.
if (this.licenseFilePath.length() == 0) {
 	LicenseConfig.licenseFileExists = false;
}
else {
 	File licenseFile = new File(this.licenseFilePath);
 	LicenseConfig.licenseFileExists = licenseFile.exists();
}
if(LicenseConfig.licenseFileExists) {
 	builtLicenseString += this.licenseFilePath;
}
if (builtLicenseString.length() > 0) {
 	if(!builtLicenseString.endsWith("")) {
 	 	builtLicenseString += "";
 	}
}
// A case-insensitive match on the feature name selects which group of fields is used. The first
// pair here (channel, version) uses its own two format strings.
if(this.featureName.equalsIgnoreCase(strings[1])) {
 	if(this.channel.length() == 0 && this.version.length() > 0) {
 	 	builtLicenseString += String.format(strings[66], this.version);
 	}
 	if(this.channel.length() > 0 && this.version.length() > 0) {
 	 	builtLicenseString += String.format(strings[67], this.channel, this.version);
 	}
 	if (builtLicenseString.length() > 0) {
 	 	if(!builtLicenseString.endsWith("")) {
 	 	 	builtLicenseString += "";
 	 	}
 	}
 	if(this.secondaryKey.length() == 0 && this.site.length() > 0) {
 	 	builtLicenseString += String.format(strings[34], this.site);
 	}
 	if(this.secondaryKey.length() > 0 && this.site.length() > 0) {
 	 	builtLicenseString += String.format(strings[6], this.secondaryKey, this.site);
 	}
 	if (builtLicenseString.length() > 0) {
 	 	if(!builtLicenseString.endsWith("")) {
 	 	 	builtLicenseString += "";
 	 	}
 	}
 	if(this.serialNumber.length() == 0 && this.hostId.length() > 0) {
 	 	builtLicenseString += String.format(strings[34], this.hostId);
 	}
 	if(this.serialNumber.length() > 0 && this.hostId.length() > 0) {
 	 	builtLicenseString += String.format(strings[6], this.serialNumber, this.hostId);
 	}
}
else {
 	// The other branch uses (serverAddress, customer), (company, project) and (productCode,
 	// region).
 	if(this.serverAddress.length() == 0 && this.customer.length() > 0) {
 	 	builtLicenseString += String.format(strings[34], this.customer);
 	}
 	if(this.serverAddress.length() > 0 && this.customer.length() > 0) {
 	 	builtLicenseString += String.format(strings[6], this.serverAddress, this.customer);
 	}
 	if (builtLicenseString.length() > 0) {
 	 	if(!builtLicenseString.endsWith("")) {
 	 	 	builtLicenseString += "";
 	 	}
 	}
 	if(this.company.length() == 0 && this.project.length() > 0) {
 	 	builtLicenseString += String.format(strings[34], this.project);
 	}
 	if(this.company.length() > 0 && this.project.length() > 0) {
 	 	builtLicenseString += String.format(strings[6], this.company, this.project);
 	}
 	if (builtLicenseString.length() > 0) {
 	 	if(!builtLicenseString.endsWith("")) {
 	 	 	builtLicenseString += "";
 	 	}
 	}
 	if(this.productCode.length() == 0 && this.region.length() > 0) {
 	 	builtLicenseString += String.format(strings[34], this.region);
 	}
 	if(this.productCode.length() > 0 && this.region.length() > 0) {
 	 	builtLicenseString += String.format(strings[6], this.productCode, this.region);
 	}
}
// When RefractionContext has flags, SettingsPanel's key data is replaced with four zeros after
// each build.
if (RefractionContext.getFlags() != null) {
 	SettingsPanel.setKeyData(new int[4]);
}
return builtLicenseString;
}

public void setVersion(String value) {
 	if(value == null) {
 	 	value = "";
 	}
 	this.version = value;
}

public void setChannel(String value) {
 	if(value == null) {
 	 	value = "";
 	}
 	this.channel = value;
}

public void setSite(String value) {
 	if(value == null) {
 	 	value = "";
 	}
 	this.site = value;
}

public void setSecondaryKey(String value) {
 	if(value == null) {
 	 	value = "";
 	}
 	this.secondaryKey = value;
}

public void setHostId(String value) {
 	if(value == null) {
 	 	value = "";
 	}
 	this.hostId = value;
}

public void setSerialNumber(String value) {
 	if(value == null) {
 	 	value = "";
 	}
 	this.serialNumber = value;
}

public String getChannel() {
 	return this.channel;
}

public String getVersion() {
 	return this.version;
}

public String getSecondaryKey() {
 	return this.secondaryKey;
}

public String getSite() {
 	return this.site;
}

public String getSerialNumber() {
 	return this.serialNumber;
}

public String getHostId() {
 	return this.hostId;
}

public License getLicense() {
 	return this.license;
}

public boolean isCheckedOut() {
 	return this.checkedOut;
}

/**
 * Returns its argument unchanged, so each rethrow passes the original exception to the enclosing
 * catch.
 */
private static Exception wrapException(Exception exc) {
return exc;
}

/**
 * Filled once by the static initializer and indexed by every labelled message, preference key and
 * environment name in the class.
 */
private static final String[] strings;

// Decodes the string table from two encoded blobs made of length-prefixed chunks.
static {
 	// Every slot starts as "", so an entry the loop never reaches reads as "" rather than null.
 	String[] decoded = new String[77]; java.util.Arrays.fill(decoded, "");
 	int count = 0;
 	String blob = "";
 	int blobLength = "".length();
 	char chunkLength = '\r';
 	int key = 106;
 	boolean secondBlob = false;
 	int pos = -1;
 	// Each chunk's characters are XORed with key ^ mask, and mask cycles through seven values by
 	// index % 7. The result is interned into the next slot. The character after a chunk gives the
 	// next chunk's length, and pos++ steps over it.
 	while (!blob.isEmpty()) {
 	 	pos++;
 	 	char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
 	 	for (int index = 0; index < chars.length; index++) {
 	 	 	int mask;
 	 	 	switch (index % 7) {
 	 	 	 	case 0:
 	 	 	 	 	mask = 108;
 	 	 	 	 	break;
 	 	 	 	case 1:
 	 	 	 	 	mask = 7;
 	 	 	 	 	break;
 	 	 	 	case 2:
 	 	 	 	 	mask = 86;
 	 	 	 	 	break;
 	 	 	 	case 3:
 	 	 	 	 	mask = 89;
 	 	 	 	 	break;
 	 	 	 	case 4:
 	 	 	 	 	mask = 73;
 	 	 	 	 	break;
 	 	 	 	case 5:
 	 	 	 	 	mask = 74;
 	 	 	 	 	break;
 	 	 	 	default:
 	 	 	 	 	mask = 4;
 	 	 	 	 	break;
 	 	 	}
 	 	 	chars[index] = (char) (chars[index] ^ (key ^ mask));
 	 	}
 	 	decoded[count++] = new String(chars).intern();
 	 	if ((pos += chunkLength) < blobLength) {
 	 	 	chunkLength = blob.charAt(pos);
 	 	 	continue;
 	 	}
 	 	// After the first blob, the loop switches once to a second blob with key 17 and a first
 	 	// chunk length of 9, then stops at that blob's end.
 	 	if (secondBlob) {
 	 	 	break;
 	 	}
 	 	blob = "";
 	 	blobLength = "".length();
 	 	chunkLength = '\t';
 	 	pos = -1;
 	 	key = 17;
 	 	secondBlob = true;
 	}
 	strings = decoded;
 	// The shared instance and the file flag are set only after the table is ready, since the
 	// constructor and buildLicenseString read both.
 	instance = null;
 	licenseFileExists = false;
}
}
