/*
 * Holds the fixed raw resource id from which EmotionRenderer reads its emotion table.
 */
package com.sina.sinavideo.danmaku;

/**
 * 存放项目使用的资源的ID
 */
public final class ResourceIds {

    public static final class Raw {

        public static final int emotion = 2131034112;
    }
}
