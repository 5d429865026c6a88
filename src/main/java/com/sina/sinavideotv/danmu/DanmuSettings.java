/*
 * Reads whether the danmu switch is on from a private preference file. It answers false when the
 * context is null or the key was never stored.
 */
package com.sina.sinavideotv.danmu;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 弹幕设置
 */
public final class DanmuSettings {
    /**
     * 获取弹幕开关状态
     */
    public static boolean isDanmuEnabled(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("danmu_switch",
                    Context.MODE_PRIVATE);
            return sp.getBoolean("key_danmu_switch", false);
        }
        return false;
    }

}
