/*
 * Empty base type for models that makes every implementer Serializable.
 */
package com.sina.sinavideo.interfaces.model;

import java.io.Serializable;

public interface IBaseModel extends Serializable {

}
