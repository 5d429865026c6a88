package com.sina.sinavideo.core.v2.service;

/**
 * LocalServiceProvider接口提供服务子类必备功能
 */
public interface LocalServiceProvider {
	
    /**
     * 提供一个默认的{@code VDTask}实例
     */
    VDTask getTask();
}
