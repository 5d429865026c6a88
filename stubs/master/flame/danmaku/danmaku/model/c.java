package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for the danmaku engine's item (an obfuscated danmaku library that no registry serves):
 * the fields DanmakuView sets and EmotionRenderer reads.
 */
public class c {

	/** Time on the time line in milliseconds. */
	public long a;
	public String b_3;
	/** Border colour, drawn when l is not 0. */
	public int d;
	/** Shadow colour. */
	public int g_2;
	/** Text size in pixels. */
	public float i;
	/** Border width taken off emotion images when not 0. */
	public int j;
	/** Padding in pixels. */
	public int k;
	public int l;
	/** Height of the item's box: text size plus padding on both sides; set when it is drawn. */
	public float n;
	/** Text colour. */
	public int u;
	public String v;
}
