/*
 * Subclasses PushService from com.igexin.sdk with no added members, so it inherits all of that
 * service's behavior.
 */
package com.renrarix.xxt.service;

import com.igexin.sdk.PushService;

public class GTPushService extends PushService
{

}
