// Stand-in for Umeng remote config's status listener (com.umeng.umsdk:abtest / cconfig).
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
