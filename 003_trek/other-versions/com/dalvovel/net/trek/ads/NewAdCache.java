/*
 * Keeps queues of native ads fetched from the ad API, handing out one ad per call and asking the
 * server for more when a queue runs dry. Ads are split into an uncategorized and a categorized LRU
 * cache, each mapping a key built from type, place, category and house-ad flag to a queue of ads.
 * get takes the head of the matching queue, and cacheAdsFromResponse appends parsed ads to those
 * queues. Requests pass the context stored by getInstance to the shared API client, so getInstance
 * should be called first.
 */
package com.dalvovel.net.trek.ads;

import android.content.Context;
import android.text.TextUtils;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.dalvovel.net.trek.ads.cache.Cache;
import com.dalvovel.net.trek.ads.cache.LruCache;
import com.dalvovel.net.trek.api.MFTCApiClient;
import com.dalvovel.net.trek.common.util.Utils;
import com.dalvovel.net.trek.global.DalvovelTrekApplication;
import com.dalvovel.net.trek.model.TKAdNative;
import com.dalvovel.net.trek.network.ImageHelper;
import com.dalvovel.net.trek.util.TrekLog;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewAdCache {

    private static NewAdCache instance;
    /**
     * Static because the static fetch methods use it; the constructor runs once, so it keeps the
     * first caller's context.
     */
    private static Context appContext;
    /**
     * Single-ad LRU reached only through getImpCache; the queue logic here neither fills nor reads
     * it.
     */
    private static LruCache<String, TKAdNative> impCache = new LruCache<>();

    public static NewAdCache getInstance(Context context) {
        if (instance == null) {
            synchronized (NewAdCache.class) {
                if (instance == null) {
                    instance = new NewAdCache(context);
                }
            }
        }

        return instance;
    }


    private NewAdCache(Context context) {
        this.appContext = context;
    }

    public static Cache<String, TKAdNative> getImpCache() {
        if(impCache == null) {
            impCache = new LruCache<>();
        }
        return impCache;
    }

    static final LruCache<String, ConcurrentLinkedQueue<TKAdNative>> noCategoryCache = new LruCache<>();
    static final LruCache<String, ConcurrentLinkedQueue<TKAdNative>> categoryCache = new LruCache<>();
    /**
     * Refill trigger: with the value 1, a refetch is requested only once taking an ad leaves its
     * queue empty; e.g. a queue of 2 gives one ad without a request, and the next take leaves 0
     * and triggers one.
     */
    private final static Integer prefetchThreshold = 1;

    public void clear() {
        if (noCategoryCache != null)
            noCategoryCache.clear();
        if (categoryCache != null)
            categoryCache.clear();
    }

    public static void prePopulate(boolean isHouseAd) {
        populateIfEmpty(isHouseAd);
    }

    public static synchronized TKAdNative get(String adUnit, String p, boolean isHouseAd) {
        return get(adUnit, p, null, isHouseAd);
    }


    /**
     * Returns the head of the matching queue, or null. A keyword miss requests categorized ads and
     * then falls back to the uncategorized pool, which may send its own request. The key gets p in
     * the slot where caching puts the ad type, and adUnit where it puts the place.
     */
    public static synchronized TKAdNative get(String adUnit, String p, String keyword, boolean isHouseAd) {

        final String key = Utils.RenderCacheKey(p, adUnit, keyword, isHouseAd);
        ConcurrentLinkedQueue<TKAdNative> queue;
         if (TextUtils.isEmpty(keyword)) {
             TrekLog.d("[TrekCache] do without category");
             queue = noCategoryCache.get(key);
             Optional<TKAdNative> optional;
             if (queue != null) {
                    // Peeks without removing; an existing but empty queue gives null, which still
                    // triggers a request.
                    optional = Stream.of(queue).findFirst();
                    TKAdNative ad = optional.orElse(null);
                        if (ad == null) {
                            loadAd(adUnit, p, isHouseAd);
                        } else {
                            queue.remove(ad);
                            if (queue.size() < prefetchThreshold) {
                                loadAd(adUnit, p, isHouseAd);
                            }
                        }
                        return ad;
                    } else {
                        loadAd(adUnit, p, isHouseAd);
                        return null;
                    }
              } else {
                 TrekLog.d("[TrekCache] do with category");
                 queue = categoryCache.get(key);
                 Optional<TKAdNative> optional;
                 if (queue != null) {
                     optional = Stream.of(queue).findFirst();
                     TKAdNative ad = optional.orElse(null);
                     if (ad != null) {
                         queue.remove(ad);
                         if (queue.size() < prefetchThreshold) {
                             loadAdWithCategory(adUnit, p, keyword, isHouseAd);
                         }
                         return ad;
                     } else {
                         loadAdWithCategory(adUnit, p, keyword, isHouseAd);
                     }
                 } else {
                     loadAdWithCategory(adUnit, p, keyword, isHouseAd);
                 }
              }

        // no ad with this category yet, fall back to the uncategorized pool
        return get(adUnit, p, isHouseAd);
    }

    private static void loadAd(String adUnit, String p, boolean isHouseAd) {
        requestAd(adUnit, p, null, isHouseAd);
    }

    private static void loadAdWithCategory(String adUnit, String p, String keyword, boolean isHouseAd) {
        requestAd(adUnit, p, keyword, isHouseAd);
    }

    private static void requestAd(String adUnit, String p, String keyword, boolean isHouseAd) {

        // The house-ad flag chooses the endpoint and is handed to the response handler.
        String json = Utils.RenderPayloadJson(p, adUnit, keyword, 3);

        AdResponseHandler callback = new AdResponseHandler(isHouseAd);

        if (isHouseAd) {
            MFTCApiClient.getSharedInstance(appContext).getMFTCHouseAd(json, callback);
        } else {
            MFTCApiClient.getSharedInstance(appContext).getMFTCAd(json, callback);
        }
    }

    private static void requestPrePopulateAd(boolean isHouseAd) {

        // Same request with no place, ad unit or keyword, used to seed the cache.
        String json = Utils.RenderPayloadJson(null, null, null, 3);

        PrePopulateResponseHandler callback = new PrePopulateResponseHandler(isHouseAd);

        if (isHouseAd) {
            MFTCApiClient.getSharedInstance(appContext).getMFTCHouseAd(json, callback);
        } else {
            MFTCApiClient.getSharedInstance(appContext).getMFTCAd(json, callback);
        }
    }

    /**
     * Parses the success array into ads and appends each to the queue for its key, ignoring
     * responses without that array. Ads with an empty type are dropped; a non-empty category sends
     * an ad to the categorized cache. Package-visible, so other classes in this package can call
     * it.
     */
    static void cacheAdsFromResponse(JSONObject response, boolean isHouseAd) {

        final JSONArray ads = response.optJSONArray(DalvovelTrekApplication.TAG_API_SUCCESS);
        if (ads == null) return;
        Stream.of(new Gson().fromJson(ads.toString(), TKAdNative[].class))
                .filter(ad -> !TextUtils.isEmpty(ad.getAdType()))
                .forEach(ad -> {
                    // precache image
                    preCacheImages(ad);
                    final String key = Utils.RenderCacheKey(ad.getAdType(), ad.getPlace(), ad.getCategory(), isHouseAd);
                    ConcurrentLinkedQueue<TKAdNative> queue = TextUtils.isEmpty(ad.getCategory())
                            ? noCategoryCache.get(key) : categoryCache.get(key);
                    // A key seen for the first time gets a new queue, which the put below stores.
                    if (queue == null) {
                        queue = new ConcurrentLinkedQueue<>();
                    }
                    queue.add(ad);
                    if (TextUtils.isEmpty(ad.getCategory())) {
                        // normal rendering ad
                        noCategoryCache.put(key, queue);
                    } else {
                        categoryCache.put(key, queue);
                    }
                });
    }


    private static void preCacheImages(TKAdNative ad) {

            // Only the SuprAdSrc background placeholder is warmed, and only when present; the
            // completion callback does nothing.
            if (ad.getSuprAdSrc() != null && !TextUtils.isEmpty(ad.getSuprAdSrc().getBgPlaceholder())) {
                ImageHelper.preCacheImages(appContext, Collections.singletonList(ad.getSuprAdSrc().getBgPlaceholder()), () -> {
                });
            }

    }

    /**
     * Checks only the uncategorized cache, so categorized ads alone do not stop a prefetch; a
     * request goes out on every call while it stays empty.
     */
    private static synchronized void populateIfEmpty(boolean isHouseAd) {
        if (noCategoryCache.snapshot().size() == 0) {
            requestPrePopulateAd(isHouseAd);
        }
    }

}
