/*
 * Stand-in for the WeChat SDK (the WeChat app and its sign-in service): a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty, unlike the SDK's BaseReq, which has a transaction field and an abstract getType.
 */
public abstract class BaseReq {
}
