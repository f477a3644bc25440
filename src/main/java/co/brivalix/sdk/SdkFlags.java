/*
 * Holds three compile-time boolean constants, each set to false.
 */
package co.brivalix.sdk;

public class SdkFlags {
    public static final boolean featureFlagA = false;
    public static final boolean featureFlagB = false;
    public static final boolean featureFlagC = false;
}
