package com.tallalio.utill.objectcache;

/**
 * Answer of CacheManager.getAsync, delivered on the main thread. A key with nothing stored gives
 * onSuccess(null).
 */
public interface GetCallback<T> {
	void onSuccess(T object);

	void onFailure(Exception e);
}
