package com.elrevan.ad.toutiao;

import com.elrevan.ad.BaseAd;

/**
 * Toutiao adapter slot: AdSdkNet creates it only when the vendor's SDK class is on the class path,
 * which is not the case in this build, so it keeps BaseAd's behaviour.
 */
public class TouTiaoAD extends BaseAd {
}
