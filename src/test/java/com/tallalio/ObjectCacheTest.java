/*
 * Checks the object cache behind the offline lists. A value written through AppUtills.putInCache
 * comes back from an asynchronous getAsync, and a key never written reads as a miss. After
 * clear(), the earlier key misses as well. Each read goes through read(), whose callback records
 * one outcome per key in answers. The test waits until the expected number of outcomes has arrived
 * before it asserts anything.
 */
package com.tallalio;

import static org.junit.Assert.assertEquals;

import com.tallalio.utill.AppUtills;
import com.tallalio.utill.CacheClass;
import com.tallalio.utill.objectcache.GetCallback;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** The disk cache the lists fall back on when offline: a stored answer comes back, an unknown key misses. */
public class ObjectCacheTest extends AppTestBase {

    /**
     * Outcomes keyed by cache key, filled by the callbacks: the saved string, "miss" when the
     * callback gets null, or the exception from onFailure. Its size is how the test knows the
     * pending reads have finished.
     */
    private final Map<String, Object> answers = new HashMap<>();

    private void read(String key) {
        AppController_TallaLio.getCacheManager().getAsync(key, CacheClass.class, AppController_TallaLio.getObjectType(),
                new GetCallback<CacheClass>() {
                    @Override
                    public void onSuccess(CacheClass cached) {
                        // A null result is how a missing key shows up here, so it is recorded as
                        // the string "miss" rather than as null.
                        answers.put(key, cached == null ? "miss" : cached.getSaveString());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        answers.put(key, e);
                    }
                });
    }

    @Test
    public void aCachedAnswerComesBackAndAnUnknownKeyMisses() {
        AppUtills.putInCache("MyRequestsList", "{\"status\":\"success\"}", AppController_TallaLio.getCacheManager());
        read("MyRequestsList");
        read("MyServicesList");
        waitFor(() -> answers.size() == 2);
        assertEquals("{\"status\":\"success\"}", answers.get("MyRequestsList"));
        assertEquals("miss", answers.get("MyServicesList"));

        AppController_TallaLio.getCacheManager().clear();
        // Emptied together with the cache, so the size-1 wait below counts only the new read and
        // cannot pass on the two entries left from before.
        answers.clear();
        read("MyRequestsList");
        waitFor(() -> answers.size() == 1);
        assertEquals("miss", answers.get("MyRequestsList"));
    }
}
