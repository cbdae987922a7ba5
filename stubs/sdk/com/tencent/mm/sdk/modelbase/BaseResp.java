/* Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request; getType() 2 is a share. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
