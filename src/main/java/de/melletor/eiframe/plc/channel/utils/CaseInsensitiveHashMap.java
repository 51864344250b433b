package de.melletor.eiframe.plc.channel.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * HashMap whose String keys are compared ignoring case. Keys are stored lower-case,
 * so keySet() returns the lower-case names.
 *
 * @param <V> value type
 */
public class CaseInsensitiveHashMap<V> extends HashMap<String, V> {

    private static final long serialVersionUID = 1L;

    @Override
    public V put(String key, V value) {
        return super.put(key == null ? null : key.toLowerCase(), value);
    }

    @Override
    public void putAll(Map<? extends String, ? extends V> m) {
        for (Map.Entry<? extends String, ? extends V> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public V putIfAbsent(String key, V value) {
        return super.putIfAbsent(key == null ? null : key.toLowerCase(), value);
    }

    @Override
    public V get(Object key) {
        return super.get(toKey(key));
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(toKey(key));
    }

    @Override
    public V remove(Object key) {
        return super.remove(toKey(key));
    }

    /**
     * Lower-cases String keys; other keys (and null) are used as they are.
     */
    private static Object toKey(Object key) {
        return key instanceof String ? ((String) key).toLowerCase() : key;
    }

}
