package fr.dalrirex.exmo.rdfkeys.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class non thread-safe implements {@link Map} and uses {@link SoftReference} in order to cache objects
 * in memory, with a serialized copy of each of them kept on the disk.
 * 
 */

public class CachedOnDiskMap<K,V> implements Map<K,V> {
	/**
	 * Contains all keys with a {@link SoftReference} to the correspounding object if it's currently in memory
	 */
	private Map<K, Reference<V>> cache;
	/**
	 * Contains all keys with a {@link File} pointing to the correspounding serialized object on the disk.
	 */
	private Map<K, File> data;
	
	/**
	 * Every key must be present in both maps at once; put and remove update them together.
	 */
	public CachedOnDiskMap() {
		cache = new HashMap<K, Reference<V>>();
		data = new HashMap<K, File>();
	}
	
	@Override
	public void clear() {
		// The files on disk are deleted with their keys.
		for (File file : data.values())
			file.delete();
		data.clear();
		cache.clear();
	}
	
	@Override
	public boolean containsKey(Object key) {
		// Presence is decided by the reference map alone, so a key whose value was collected still
		// counts as present.
		return cache.containsKey(key);
	}
	
	/**
	 * Don't use this.
	 * 
	 * @param value
	 * @return nothing since we never call this.
	 */
	@Override
	public boolean containsValue(Object value) {
		throw new UnsupportedOperationException();
	}
	

	/**
	 * More hurting than using this means using {@link #containsValue(Object)}
	 * 
	 * @return nothing, since it will surely be slow and painful.
	 */
	@Override
	public Set<Entry<K, V>> entrySet() {
		throw new UnsupportedOperationException();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public V get(Object key) {
		// A key can be present while its referent has been collected; that case falls back to
		// reading the serialized copy from disk.
		Reference reference = cache.get(key);
		// if there is something in the map
		if (reference != null) {
			// if it's in memory
			if (reference.get() != null) {
				return (V) reference.get();
			}
			else {
				try {
					// The object read back is returned but not cached again, so every later get of
					// this key reads the disk again until put is called.
					ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(data.get(key)));
					Object o = objectInputStream.readObject();
					objectInputStream.close();
					return (V) o;
				} catch (Exception e) {
					throw new RuntimeException(e);
				} 
			}
		}
		return null;
	}

	
	@Override
	public boolean isEmpty() {
		return cache.isEmpty();
	}

	/**
	 * @return all the keys.
	 */
	@Override
	public Set<K> keySet() {
		return cache.keySet();
	}

	@SuppressWarnings("unchecked")
	@Override
	public V put(K key, V value) {
		V oldValue = null;
		// An existing entry is removed first so that its old file is deleted before a new one is
		// created.
		if (containsKey(key)) {
			oldValue = remove(key);
		}
		try {
			// Each put writes to a new temporary file, removed when the JVM exits if it is not
			// removed earlier.
			File file = File.createTempFile(getClass().getCanonicalName(), ".dat");
			file.deleteOnExit();
			// Both maps are filled before writing, so the key is present even if serialization
			// fails.
			cache.put(key, new SoftReference<V>(value));
			data.put(key, file);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));
			objectOutputStream.writeObject(value);
			objectOutputStream.reset(); // set to free up the serialization
			objectOutputStream.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		return oldValue;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Remove el from the {@link Map}. It removes it from the memory and from the disk as well.
	 */
	@Override
	public V remove(Object key) {
		if (cache.containsKey(key)) {
			// The value is fetched before the file is deleted, because get may need to read it
			// back from disk.
			V toReturn = cache.get(key).get();
			if (toReturn == null)
				toReturn = get(key);
			// Removing from data first returns the file, which is then deleted from disk.
			data.remove(key).delete();
			cache.remove(key);
			return toReturn;
		}
		return null;
	}

	@Override
	public int size() {
		return cache.size();
	}
	
	/**
	 * More hurting than using this means using {@link #containsValue(Object)}
	 * 
	 * @return nothing, since it will surely be slow and painful.
	 */
	@Override
	public Collection<V> values() {
		throw new UnsupportedOperationException();
	}
}
