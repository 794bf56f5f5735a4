// Stand-in for the outside SDK (Getui push, com.igexin.sdk.message.GTCmdMessage): the SDK is not served
// here, and the push service is not rebuilt. The app reads nothing from it.
package com.igexin.sdk.message;

public class GTCmdMessage
{
}
