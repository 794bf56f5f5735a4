/*
 * An empty class with no fields or methods, so it holds no behaviour.
 */
package com.renrarix.xxt.service;

public class XGMessageReceiver {}
