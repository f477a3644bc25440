/*
 * Empty class that declares no fields, methods or constructors.
 */
package co.brivalix.sdk.render;

public class RenderComponent
{
}
