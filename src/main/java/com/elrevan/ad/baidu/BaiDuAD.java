package com.elrevan.ad.baidu;

import com.elrevan.ad.BaseAd;

/**
 * Baidu Duoku adapter slot: AdSdkNet creates it only when the vendor's SDK class is on the class path,
 * which is not the case in this build, so it keeps BaseAd's behaviour.
 */
public class BaiDuAD extends BaseAd {
}
