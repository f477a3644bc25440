/*
 * SDKException subtype that passes a message, or a message and a cause, to its parent.
 */
package co.brivalix.sdk;

import co.brivalix.errorhandling.SDKException;

public class SdkInitException extends SDKException 
{	
	private static final long serialVersionUID = 1074258342556685090L;

	public SdkInitException(String message) 
	{
		super(message);
	}
	public SdkInitException(String message, Throwable cause) 
	{
		super(message, cause);
	}
}
