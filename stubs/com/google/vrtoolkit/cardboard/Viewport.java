package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK (device and renderer) so the project's code runs: a viewport
 * rectangle in pixels.
 */
public class Viewport
{
    public int x;
    public int y;
    public int width;
    public int height;
}
