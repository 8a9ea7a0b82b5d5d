/*
 * Tests ReaderDiskStore, which keeps bytes keyed by Asset, and DeferredAsset. One test puts,
 * reads, counts and removes a single asset. The other shows that a DeferredAsset, given its stores
 * in order, reads from the first one holding the asset, even when a later store holds it too.
 */
package com.alvetro.niuwa.module.story.data.cache;

import com.alvetro.niuwa.module.story.data.internal.Asset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReaderDiskStoreTest {

    @Test
    public void storesAnAssetForOfflineReadingAndRemovesIt() throws Exception {
        // Each store is given its own name, here "store".
        ReaderDiskStore store = new ReaderDiskStore(RuntimeEnvironment.getApplication(), "store");
        Asset page = Asset.make("http://127.0.0.1/page/1.png");
        byte[] bytes = {1, 2, 3, 4};

        assertFalse(store.contains(page));
        store.putBytes(page, bytes);

        assertTrue(store.contains(page));
        assertArrayEquals(bytes, store.getBytes(page));
        assertEquals(1, store.getStatistics().getObjectCount());
        // One object of four bytes was stored, so the statistics report a count of 1 and a size of
        // 4.
        assertEquals(4, store.getStatistics().getSize());

        store.remove(page);
        assertFalse(store.contains(page));
        // After removal, getBytes returns null rather than the old bytes.
        assertNull(store.getBytes(page));
    }

    @Test
    public void deferredAssetReadsTheFirstStoreThatHoldsIt() throws Exception {
        ReaderDiskStore offline = new ReaderDiskStore(RuntimeEnvironment.getApplication(), "offline");
        ReaderDiskStore cache = new ReaderDiskStore(RuntimeEnvironment.getApplication(), "cache");
        Asset audio = Asset.make("http://127.0.0.1/page/1.mp3");
        // The offline store is listed before the cache, so it is read first.
        DeferredAsset deferred = new DeferredAsset(audio, offline, cache);
        // The deferred asset is invalid while no store holds the asset.
        assertFalse(deferred.isValid());

        cache.putBytes(audio, new byte[]{9});
        assertArrayEquals(new byte[]{9}, deferred.getBytes());

        offline.putBytes(audio, new byte[]{7});
        // Once the offline store holds the asset it wins, even though the cache still holds 9, so
        // it is the store order, not the newest write, that decides.
        assertArrayEquals(new byte[]{7}, deferred.getBytes());
    }
}
