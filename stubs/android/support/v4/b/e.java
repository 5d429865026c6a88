package android.support.v4.b;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the support library's size-bounded LRU cache under the shortened name that the
 * image loader uses (the support library is not served here): a(key) gets, a(key, value) puts,
 * a() evicts all, b(value) sizes an entry, b(key, oldValue) hears an eviction.
 */
public class e<K, V> {

	private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);
	private final int maxSize;
	private int size;

	public e(int maxSize) {
		this.maxSize = maxSize;
	}

	public final synchronized V a(K key) {
		return map.get(key);
	}

	public final synchronized V a(K key, V value) {
		V previous = map.put(key, value);
		size += b(value);
		if (previous != null) {
			size -= b(previous);
			b(key, previous);
		}
		trimToSize(maxSize);
		return previous;
	}

	public final synchronized void a() {
		trimToSize(-1);
	}

	private void trimToSize(int max) {
		Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
		while (size > max && it.hasNext()) {
			Map.Entry<K, V> eldest = it.next();
			it.remove();
			size -= b(eldest.getValue());
			b(eldest.getKey(), eldest.getValue());
		}
	}

	protected int b(V value) {
		return 1;
	}

	protected void b(K key, V oldValue) {
	}
}
