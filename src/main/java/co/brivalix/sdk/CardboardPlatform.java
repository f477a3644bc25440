/*
 * Implements IVRPlatform for Cardboard by passing initialization and ad launch to
 * BrivalixActivity's static methods. The name and version are fixed constants, and getDevices
 * returns a new empty list on every call.
 */
package co.brivalix.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Cardboard platform. It reports no devices and leaves setup to BrivalixActivity.
 */
public class CardboardPlatform implements IVRPlatform
{
	public static final String PLATFORM_NAME = "Cardboard";
	public static final String VERSION = "0.5_DEV";
	
	@Override
	public String getName()
	{
		return PLATFORM_NAME;
	}

	@Override
	public void initialize(Context context) 
	{
		BrivalixActivity.initialize(context);
	}

	@Override
	public void launchAd(Context context)
	{
		BrivalixActivity.launch(context);
	}


	@Override
	public String getVersion() 
	{
		return VERSION;
	}

	@Override
	public List getDevices() 
	{
		return new ArrayList();
	}
}
