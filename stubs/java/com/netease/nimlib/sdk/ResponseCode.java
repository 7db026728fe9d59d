// Stand-in for the NetEase IM SDK (not served by any registry): the result codes the SDK answers with.
package com.netease.nimlib.sdk;

public interface ResponseCode {
    int RES_SUCCESS = 200;
    int RES_EUIDPASS = 302;
    int RES_EPARAM = 414;
    int RES_ECONNECTION = 415;
    int RES_ENONEXIST = 404;
    int RES_EXCEPTION = 1000;
}
