package com.ixtafen.config.interf

import com.ixtafen.remote_config.value.RemoteValue

/**
 * 参数[key]对应值改变回调
 * @param key 远程参数键名
 * @param value 新的参数值
 * @param oldValue 旧的参数值
 * */
typealias OnParamValueChanged = (key: String, value: RemoteValue, oldValue: RemoteValue) -> Unit
/**
 * 参数[key]对应值初始化回调
 * @param key 远程参数键名
 * @param value 新的参数值
 * */
typealias OnParamInit = (key: String, value: RemoteValue) -> Unit

/**
 * 参数值改变回调
 * */
interface OnParamChangeListener{
    /**
     * [key]对应参数值改变回调
     * @param value 新的参数值
     * @param oldValue 旧的参数值
     * */
    fun onParamValueChange(key: String, value: RemoteValue, oldValue: RemoteValue)

    /**
     * [key]对应参数值初始化回调
     * @param value 新的参数值
     * */
    fun onParamInit(key: String, value: RemoteValue)
}
