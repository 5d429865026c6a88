/*
 * Empty interface with no members, returned by RequestTask.getListener.
 */
package com.sina.sinavideo.interfaces.listener;

public interface RequestBody {
}
