package com.tencent.ysdk.payload;

/**
 * 数据源抽象
 */
public interface PayloadSource {
    /**
     * 获取数据
     *
     * @return 数据对应的byte[]
     */
    byte[] getBytes();

    /**
     * 获取名称
     *
     * @return 名称
     */
    String getName();
}
