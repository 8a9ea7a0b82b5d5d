/*
 * Represents a remote file by its URL and a hash of that URL, and interns instances so the same
 * URL string yields the same Asset object. make() hashes the URL, looks the hash up in the static
 * sAssetCache, and creates and stores a new Asset only on a miss. The hash is also the key other
 * stores use, such as the preload library's file names. The Uri stubs are base locations under the
 * uploads path for cover and page artwork and voice-over files.
 */
package com.alvetro.niuwa.module.story.data.internal;

import android.net.Uri;

import com.alvetro.niuwa.logic.network.ApiUrls;
import com.alvetro.niuwa.module.story.helpers.StringHashingHelper;

import java.util.HashMap;

public class Asset {
    public static final Uri CDN_STUB = Uri.parse(ApiUrls.serverUrl("http://cdn.storyreader.example") + "/uploads/");
    public static final Uri COVER_ART_STUB = CDN_STUB.buildUpon().appendEncodedPath("story/cover_art").build();
    public static final Uri COVER_AUDIO_STUB = CDN_STUB.buildUpon().appendEncodedPath("story/cover_voice_over").build();
    public static final Uri PAGE_ART_STUB = CDN_STUB.buildUpon().appendEncodedPath("page/background_image").build();
    public static final Uri PAGE_AUDIO_STUB = CDN_STUB.buildUpon().appendEncodedPath("page/voice_over").build();

    /**
     * Nothing in this class removes entries, so the map grows with every distinct URL passed to
     * make().
     */
    public static HashMap<String, Asset> sAssetCache = new HashMap<>();

    public String mHash;
    public String mUrl;

    private Asset(String url, String hash) {
        mHash = hash;
        mUrl = url;
    }

    public static Asset make(Uri url) {
        return make(url.toString());
    }

    public static Asset make(String url) {
        String hash = StringHashingHelper.sha1Hash(url);
        Asset asset = sAssetCache.get(hash);

        if (asset == null) {
            asset = new Asset(url, hash);
            sAssetCache.put(hash, asset);
        }

        return asset;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getHash() {
        return mHash;
    }
}
