package com.google.vrtoolkit.cardboard;

import android.app.Activity;

/**
 * Stand-in for the Cardboard SDK (device and renderer) so the project's code runs: an activity
 * that holds the view it renders into. The host (a test) drives the Renderer callbacks itself.
 */
public class CardboardActivity extends Activity
{
    private CardboardView cardboardView;

    public void setCardboardView(CardboardView cardboardView)
    {
        this.cardboardView = cardboardView;
    }
}
