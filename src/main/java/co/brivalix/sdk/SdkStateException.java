/*
 * SDKException subtype that adds only constructors forwarding a message, optionally with a cause,
 * to the parent.
 */
package co.brivalix.sdk;

import co.brivalix.errorhandling.SDKException;

public class SdkStateException extends SDKException 
{
	private static final long serialVersionUID = 971933398990536612L;

	public SdkStateException(String message) 
	{
		super(message);
	}

	public SdkStateException(String message, Throwable cause) 
	{
		super(message, cause);
	}
}
