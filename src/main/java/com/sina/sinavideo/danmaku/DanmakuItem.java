package com.sina.sinavideo.danmaku;

public final class DanmakuItem {
    
    public String text; // text to display
    public long timeMs; // time in milliseconds to display
    public int type; // 0: normal 1: special color 2: white, no image
    public String imageUrl;  // not null if has image
    public String colorKey;
    
    public DanmakuItem(String text, long timeMs, String imageUrl, String colorKey) {
        this.text = text;
        this.timeMs = timeMs;
        // Every item starts as type 2, white with no image. Set type afterwards for the normal or
        // colour styles.
        this.type = 2;
        this.imageUrl = imageUrl;
        this.colorKey = colorKey;
    }
}
