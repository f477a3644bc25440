/*
 * Interface with no methods, usable only as a type marker.
 */
package co.brivalix.navigation;

public interface NavigationMarker {
    
}
