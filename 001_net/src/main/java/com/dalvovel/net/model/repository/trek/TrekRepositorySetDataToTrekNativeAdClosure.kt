/*
 * Fills a native ad from its request payload. It copies the content URL and title and asks the
 * repository for the aspect ratio. Then it downloads the background placeholder and every image
 * that has a source, one call after another. The same ad object is changed in place and returned.
 */
package com.dalvovel.net.model.repository.trek

import android.net.Uri
import com.dalvovel.net.dto.trek.request.AdBo
import com.dalvovel.net.dto.trek.response.TrekNativeAd
import com.dalvovel.net.dto.mftc.response.TrekNativeAdImage
import kotlinx.coroutines.CoroutineScope

/**
 * Copies the payload data onto the ad and downloads its images.
 */
internal class TrekRepositorySetDataToTrekNativeAdClosure(
    private val trekNativeAd: TrekNativeAd,
    private val adBo: AdBo,
    private val trekRepository: TrekRepository
) : suspend (CoroutineScope) -> TrekNativeAd {

    override suspend fun invoke(scope: CoroutineScope): TrekNativeAd {

        with(trekNativeAd) {
            contentUrl = adBo.payload.contentUrl
            contentTitle = adBo.payload.contentTitle
            mediaContentAspectRatio = trekRepository.getAspectRatio(trekNativeAd)
        }


        if (trekNativeAd.mediaSrc.backgroundPlaceHolder.length > 0) {
            trekRepository.downloadImage(trekNativeAd.mediaSrc.backgroundPlaceHolder)
        }


        trekNativeAd.images.filter { item ->
            (item.src.isNotEmpty())
        }
            .forEach { rawImage ->
                val drawable = trekRepository.downloadImage(rawImage.src)
                // The image keeps its parsed Uri even when the download gave a null drawable.
                val trekNativeAdImage = TrekNativeAdImage(
                    Uri.parse(rawImage.src),
                    drawable
                )
                rawImage.image = trekNativeAdImage

                // Only these three labels also fill the ad's named slots; other labels stay
                // reachable through images alone, and a later image with the same label overwrites
                // an earlier one.
                when (rawImage.label) {
                    "img_icon_hd" -> trekNativeAd.imgIconHd = trekNativeAdImage
                    "img_icon" -> trekNativeAd.imgIcon = trekNativeAdImage
                    "img_main" -> trekNativeAd.imgMain = trekNativeAdImage
                }
            }


        return trekNativeAd
    }
}
