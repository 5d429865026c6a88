/*
 * Abstract Runnable base for tasks; subclasses supply run().
 */
package com.sina.sinavideo.core.v2.service;

public abstract class VDTask implements Runnable {
    public VDTask() {

    }
}
