package com.tallalio.utill.objectcache;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Objects kept in a DiskCache as Gson JSON under string keys. getAsync reads on a background
 * thread and answers on the main thread.
 */
public class CacheManager {
	private static CacheManager instance;

	private final DiskCache diskCache;
	private final Gson gson = new Gson();
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "CacheManager");
			thread.setDaemon(true);
			return thread;
		}
	});

	private CacheManager(DiskCache diskCache) {
		this.diskCache = diskCache;
	}

	/** One manager per disk cache: a new cache gives a new manager. */
	public static synchronized CacheManager getInstance(DiskCache diskCache) {
		if (instance == null || instance.diskCache != diskCache)
			instance = new CacheManager(diskCache);
		return instance;
	}

	/**
	 * Stores object (as JSON) under key, replacing what was there. A failed write leaves the key
	 * as it was; it is only logged, as the cache is a help, not a store of record.
	 */
	public void put(String key, Object object) {
		try {
			diskCache.put(key, gson.toJson(object));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public <T> void getAsync(final String key, final Class<T> clazz, final Type type,
			final GetCallback<T> callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String json = diskCache.get(key);
					final T object = json == null ? null
							: clazz.cast(gson.fromJson(json, type != null ? type : clazz));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(object);
						}
					});
				} catch (final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e);
						}
					});
				}
			}
		});
	}

	/** Removes every stored object. */
	public void clear() {
		diskCache.clearCache();
	}
}
