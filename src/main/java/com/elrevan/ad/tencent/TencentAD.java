package com.elrevan.ad.tencent;

import com.elrevan.ad.BaseAd;

/**
 * Tencent GDT adapter slot: AdSdkNet creates it only when the vendor's SDK class is on the class path,
 * which is not the case in this build, so it keeps BaseAd's behaviour.
 */
public class TencentAD extends BaseAd {
}
