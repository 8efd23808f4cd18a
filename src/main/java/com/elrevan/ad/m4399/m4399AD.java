package com.elrevan.ad.m4399;

import com.elrevan.ad.BaseAd;

/**
 * 4399 adapter slot: AdSdkNet creates it only when the vendor's SDK class is on the class path,
 * which is not the case in this build, so it keeps BaseAd's behaviour.
 */
public class m4399AD extends BaseAd {
}
