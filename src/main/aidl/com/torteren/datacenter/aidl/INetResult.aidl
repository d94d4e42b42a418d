package com.torteren.datacenter.aidl;

/**
 * Result of a network call: its call id, the result (238 for an HTTP answer with a body, 0 for
 * the TCP login and logout answers, anything else a failure) and the answer's body.
 */
interface INetResult {
    void onNetResult(int callId, int nRet, in byte[] data);
}
