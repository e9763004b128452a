package com.welrefen.driving.daily.config;

/**
 * App-wide settings. userAgent starts as the base user agent; IntroActivity appends the device
 * details to it, and both the API header and the web view send it.
 */
public final class AppConfig {
    /** The gate (MG_DATA) address; the system property gate.url points a run at another server. */
    public static String gateUrl = System.getProperty("gate.url", "https://gate.example/MgGate?master_id=YOUR_MASTER_ID");
    public static String userAgent = "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
}
