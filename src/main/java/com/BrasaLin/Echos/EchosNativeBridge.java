package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.ApplicationPaths;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Bridge to the native Echos library.
 *
 * Responsibilities:
 *   - One-shot loadEnvironment(): loads the native library and initializes
 *     the XtParadigmEnvironment.
 *   - Per-survey accessors: openSurvey, listLines and listFileRecords build an
 *     XtParadigmSurvey, validate it, and enumerate its lines.
 */
public class EchosNativeBridge {
    /** The singleton Echos environment — set after a successful loadEnvironment(). */
    public static XtParadigmEnvironment environment;
    /** The last load error, captured for diagnostic display. */
    static Exception loadError;
    /** The last LINK/native load error — set if the native lib fails to load */
    static UnsatisfiedLinkError linkError;
    static String echosUser;
    static boolean libraryLoaded;
    static boolean configured;
    private static final String[] strings;

    EchosNativeBridge(final String userId) {
        this.echosUser = userId;
    }

    // Verifies the environment, then loads it; a failed load is reported in a dialog.
    static public boolean checkAndLoad() {
        boolean installed = EnvironmentChecker.verifyEnvironment(strings[9]);
        if (!installed) {
            return false;
        }
        boolean loaded = loadEnvironment();
        if (!loaded) {	// pop a dialog telling what did not load
            Exception exception = getLoadError();
            boolean libLoaded = isLibraryLoaded();
            boolean configured = isConfigured();
            String title = strings[11];
            if (! libLoaded)	title = strings[7];
            if (! configured)	title = strings[27];
            String subTitle = "";	// default subTitle if exception doesn't say
            if (exception != null) {
                subTitle = exception.getMessage();
            }
            JOptionPane.showMessageDialog(null, title, subTitle,
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return loaded;
    }

    /**
     * One time setup. Call a check for success before calling any data methods.
     * The native library is chosen from the value of an environment variable,
     * which must be one of the supported values.
     * @return true if the environment was successfully initialized.
     */
    public static boolean loadEnvironment() {
        // Step 0: Skip if already tried and failed
        if (loadError != null) return false;
        // Step 1: return if already succeeded.
        if (environment != null) return true;
        try {
            String echosUserStored = SharedApplicationData.singleton().getEchosUser();
            // ask for the user if none is stored yet
            if (echosUserStored.equals(""))
                ModelSettings.show();
            echosUserStored = SharedApplicationData.singleton().getEchosUser();
            if (echosUserStored.equals("")) {
                JOptionPane.showMessageDialog(null, strings[16],
                        strings[1],
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Step 2: the environment variable is mandatory.
            String echosHome = System.getenv(strings[18]);
            if (echosHome == null) {
                String nameEchosHome = strings[28];
                StringBuilder sb = new StringBuilder();
                sb.append(nameEchosHome);
                sb.append(strings[30]);
                sb.append(strings[2]);
                sb.append(strings[5]);
                String msg = sb.toString();
                String title = strings[13];
                JOptionPane.showMessageDialog(null, msg, title,
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Step 3: only a fixed set of values is accepted.
            boolean supported = echosHome.equals(strings[3])
                    || echosHome.equals(strings[12])
                    || echosHome.equals(strings[34])
                    || echosHome.equals(strings[19])
                    || echosHome.equals(strings[15]);
            if (!supported) {
                StringBuilder sb = new StringBuilder();
                sb.append(strings[10]
                        + echosHome + strings[26]);
                String msg = sb.toString();
                String title = strings[13];
                JOptionPane.showMessageDialog(null, msg, title,
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // Step 4: The native library file; a file found at the preferred path wins.
            String fileName = strings[21]
                    + echosHome
                    + strings[17];
            String basePath = ApplicationPaths.getBasePath();
            String nativeLib = basePath
                    + strings[20] + fileName;
            if (echosHome.equals(strings[6]))
                nativeLib = basePath + strings[29];
            String finalPath = strings[33]
                    + fileName;
            if (echosHome.equals(strings[6]))
                finalPath = strings[23]
                        + fileName;
            else if (echosHome.equals(strings[31]))
                finalPath = strings[24]
                        + fileName;
            File possibleNativeLib = new File(finalPath);
            if (possibleNativeLib.exists())
                nativeLib = possibleNativeLib.getAbsolutePath();

            // Load the native library; a link error is kept and reported as a load error.
            try {
                File nativeLibFile = new File(nativeLib);
                if (! nativeLibFile.exists())
                    throw new Exception(strings[8]
                            + nativeLib);
                System.load(nativeLib);	// throws UnsatisfiedLinkError on arch/word-size mismatch
            } catch (UnsatisfiedLinkError lnk) {
                linkError = lnk;
                String header = lnk.getMessage();
                throw new Exception(strings[32]
                        + header);
            }
            libraryLoaded = true;
            echosUser = echosUserStored;

            // Step 5: Create and initialize the environment singleton.
            environment  = new XtParadigmEnvironment();
            XtStringList localization = new XtStringList();
            String uiLanguage = "";
            String language = "";
            String dataCodeset = "";
            String nationalSupport = "";
            localization.add(uiLanguage);
            localization.add(language);
            localization.add(dataCodeset);
            localization.add(nationalSupport);
            Result result = environment.initialize(localization);
            if (result.getCode() != 0) {	// return value 0 = success
                String errorMsg = result.getMessage();
                environment = null;
                throw new Exception(strings[22]
                        + errorMsg);
            }
            EchosSession.register(echosUser);
            return true;
        } catch (Exception ex) {
            loadError = ex;
        }
        return false;
    }

    /**
     * Get the error captured during loadEnvironment(), if any.
     * Useful for showing a concrete error dialog to the user.
     */
    public static Exception getLoadError() {
        return loadError;
    }

    /** Returns any native LINK/native library load error */
    public static UnsatisfiedLinkError getLinkError() {
        return linkError;
    }

    /** Whether the native library was loaded. */
    static public boolean isLibraryLoaded(){
        return libraryLoaded;
    }

    /** Whether the environment was configured. */
    static public boolean isConfigured(){
        return configured;
    }

    /** Accessor: Return the most recent user given to Echos */
    static public String getEchosUser2() {
        return echosUser;
    }

    /**
     * Whether a caller may proceed: true once an XtParadigmEnvironment instance exists.
     */
    public static boolean isEnvironmentReady() {
        if (environment == null) {
            return false;
        }
        return true;
    }

    /**
     * Get the study info list of the environment. Returns
     * null if the environment isn't ready.
     */
    public static XtStudyInfoList getStudyInfo() {
        if (environment == null) {
            return null;
        }
        return environment.getStudyInfoList();
    }

    /**
     * Open a survey by (study code, survey code) and return the XtParadigmSurvey handle.
     *
     * @throws Exception if the survey is not valid.
     */
    public static XtParadigmSurvey openSurvey(String studyCode, String surveyCode, int paradigmSystem) throws Exception {
        String surveyPath = studyCode + "" + surveyCode;
        SurveyValidator.validate(studyCode, surveyCode);

        XtParadigmSurvey survey = new XtParadigmSurvey(surveyPath, paradigmSystem);

        boolean valid = survey.isValid();
        String validationMessage = survey.getValidationMessage();
        if (!valid) {
            throw new Exception(strings[35]
                    + studyCode + " " + surveyCode
                    + strings[0] + validationMessage);
        }
        if (!valid) {
            System.out.println(strings[25]
                    + studyCode + " " + surveyCode);
        }
        int numLines = survey.getLineCount();
        for (int l = 0; l < numLines; l++) {	// touch every line of the survey
            XtLineInfo lineInfo = survey.getLine(l);
            String seiName = lineInfo.getName();
            long number = lineInfo.getNumber();
        }
        return survey;
    }

    /**
     * List every line in a survey by (study, survey) code. Returns null if the
     * environment isn't ready.
     */
    public static List<XtLineInfo> listLines(String studyCode, String surveyCode, int paradigmSystem) throws Exception {
        if (environment == null) {
            return null;
        }

        String surveyPath = studyCode + "" + surveyCode;
        SurveyValidator.validate(studyCode, surveyCode);

        XtParadigmSurvey survey = new XtParadigmSurvey(surveyPath, paradigmSystem);
        boolean valid = survey.isValid();
        String validationMessage = survey.getValidationMessage();
        if (!valid) {
            throw new Exception(strings[25]
                    + studyCode + " " + surveyCode +
                    strings[4]
                    + validationMessage);
        }

        List<XtLineInfo> lines = new ArrayList<XtLineInfo>();
        int numLines = survey.getLineCount();
        for (int l = 0; l < numLines; l++) {
            XtLineInfo lineInfo = survey.getLine(l);
            String name = lineInfo.getName();
            lines.add(lineInfo);
        }
        return lines;
    }

    /**
     * Print the lines of a survey and return its file records.
     * Returns null if the environment isn't ready.
     */
    public static XtParadigmFileRecList listFileRecords(String studyCode, String surveyCode, int paradigmSystem) throws Exception {
        if (environment == null) {
            return null;
        }

        String surveyPath = studyCode + "" + surveyCode;
        SurveyValidator.validate(studyCode, surveyCode);

        XtParadigmSurvey survey = new XtParadigmSurvey(surveyPath, paradigmSystem);
        boolean valid = survey.isValid();
        String validationMessage = survey.getValidationMessage();
        if (!valid) {
            throw new Exception(strings[25]
                    + studyCode + " " + surveyCode +
                    strings[4]
                    + validationMessage);
        }

        int numLines = survey.getLineCount();
        for (int l = 0; l < numLines; l++) {
            XtLineInfo lineInfo = survey.getLine(l);
            String name = lineInfo.getName();
            long number = lineInfo.getNumber();
            System.out.println(name);
            System.out.println(number);
        }
        XtParadigmFileRecList fileRecordList = survey.getFileRecords();
        final int numRecords = fileRecordList.getFileRecCount();
        System.out.println(strings[14]
                + numRecords);
        return fileRecordList;
    }

    /**
     * Find the value of the first line whose number matches; empty if none does.
     */
    public static String findLineValue(final int overlineNumber,
                                       final XtParadigmSurvey curSurvey) throws Exception {
        String value = "";
        int nlines = curSurvey.getLineCount();
        for (int i = 0; i < nlines; i++) {
            XtLineInfo li = curSurvey.getLine(i);
            long lineNumber = li.getNumber();
            if (lineNumber == overlineNumber) {
                value = li.getValue();
                return value;
            }
        }
        return value;
    }

    static {
        // Decode the string table: two encoded blocks of length-prefixed chunks, each with its own key.
        String[] decoded = new String[36];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 53;
        boolean secondBlock = false;
        while (!encoded.isEmpty()) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 95;
                        break;
                    case 2:
                        mask = 46;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 21;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = '\u0002';
            position = -1;
            key = 104;
            secondBlock = true;
        }
        strings = decoded;
        environment = null;
        loadError = null;
        linkError = null;
        libraryLoaded = false;
        configured = false;
    }
}
