/*
 * Collects facts about the machine once, in the class initialiser. The operating system comes from
 * os.name, the user and Java details from system properties, and the host name and hardware
 * address from network lookups. A failing lookup goes to ExceptionMonitor and leaves its field at
 * the default "", so reading the fields never throws. The getters add a debugger check, the code
 * directory, and flags that are fixed or settable.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Map;

/**
 * Facts about the machine, the user and the running program, read once when the class loads.
 */
public class Environment {
    public enum OperatingSystem { OS_WINDOWS, OS_MAC, OS_LINUX, OS_OTHER }

    /** The process environment variables. */
    public static final Map<String, String> e = System.getenv();

    public static final OperatingSystem operatingSystem;
    public static String hostInfo = "";
    public static String userInfo = System.getProperty("user.name", "");
    public static String systemInfo = System.getProperty("os.name", "") + " " + System.getProperty("os.version", "") + " " + System.getProperty("os.arch", "");
    public static String versionInfo = System.getProperty("java.version", "");
    public static String buildInfo = System.getProperty("java.vm.version", "");
    /** Hardware address of the first network interface that has one: twelve hex digits, or "". */
    public static String macAddress = "";

    private static int runFlag = 1;

    static {
        String os = System.getProperty("os.name", "").toLowerCase();
        // os.name is lower-cased, so the prefix tests ignore case: "Mac OS X" gives OS_MAC, and
        // anything unmatched gives OS_OTHER.
        if (os.startsWith("windows")) operatingSystem = OperatingSystem.OS_WINDOWS;
        else if (os.startsWith("mac")) operatingSystem = OperatingSystem.OS_MAC;
        else if (os.startsWith("linux")) operatingSystem = OperatingSystem.OS_LINUX;
        else operatingSystem = OperatingSystem.OS_OTHER;
        try {
            // If the host lookup fails, hostInfo stays "".
            hostInfo = InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = network.getHardwareAddress();
                // Only non-loopback interfaces with 6-byte addresses count; the first one found is
                // used.
                if (address == null || address.length != 6 || network.isLoopback()) continue;
                StringBuilder text = new StringBuilder();
                // %02X prints a negative byte as its unsigned value, so each byte adds exactly two
                // uppercase digits.
                for (byte b : address) text.append(String.format("%02X", b));
                macAddress = text.toString();
                break;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** Whether the program runs under a debugger, as in a development setup. */
    public static boolean getIsDebug() {
        // True when any JVM start argument contains jdwp, the debug agent's name.
        return ManagementFactory.getRuntimeMXBean().getInputArguments().toString().contains("jdwp");
    }

    /** The directory that holds the program's classes or jar. */
    public static String getExecuteableDirectory() {
        try {
            File location = new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // For a classes directory that directory is returned; for a jar, the jar's parent
            // directory. If lookup fails, user.dir is returned.
            return location.isDirectory() ? location.getAbsolutePath() : location.getParentFile().getAbsolutePath();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return System.getProperty("user.dir");
        }
    }

    /** Zero: AppFlags prints all its lines. */
    public static int getPrintFlag() {
        // Always 0.
        return 0;
    }

    /** Non-zero: the info cookie lists all its dates and tests the MAC address. */
    public static int getRunFlag() {
        // Starts at 1 and changes only through setRunFlag.
        return runFlag;
    }

    public static void setRunFlag(int flag) {
        runFlag = flag;
    }

    /** Non-zero: the registration dialog marks the fields that are not filled in correctly. */
    public static int getValidationLevel() {
        // Always 1.
        return 1;
    }
}
