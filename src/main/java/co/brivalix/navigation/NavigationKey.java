/*
 * Enum with no constants, so no value of this type exists.
 */
package co.brivalix.navigation;

public enum NavigationKey {
    
    ;
}
