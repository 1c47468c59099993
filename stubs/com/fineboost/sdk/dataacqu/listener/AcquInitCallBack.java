// Stand-in for the Yifan data agent's init callback (com.fineboost.sdk:dataacqu).
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitFailed(String msg);

    void onInitSuccess();
}
