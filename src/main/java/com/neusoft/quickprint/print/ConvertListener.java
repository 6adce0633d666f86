/*
 * Receives a ConvertResult through onConverted; PdlConverter.setCallback accepts an
 * implementation.
 */
package com.neusoft.quickprint.print;

/**
 * 转换结果回调监听器接口。
 *
 */
public interface ConvertListener {
    public void onConverted(ConvertResult result);
}
