// Stand-in for the outside SDK (Getui push, com.igexin.sdk.message.GTTransmitMessage): the SDK is not
// served here, and the push service is not rebuilt. A transmitted (pass-through) message: its payload
// bytes.
package com.igexin.sdk.message;

public class GTTransmitMessage
{
	private byte[]	payload;

	public GTTransmitMessage (byte[] payload)
	{
		this.payload = payload;
	}

	public byte[] getPayload ()
	{
		return payload;
	}
}
