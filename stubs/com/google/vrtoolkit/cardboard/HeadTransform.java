package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard SDK (device and renderer) so the project's code runs: the head pose
 * handed to onDrawFrame. The project's code reads nothing from it.
 */
public class HeadTransform
{
}
