package com.elrevan.paysdk.builds;

/**
 * 不影响混淆的类标记
 */
public interface UnProguardable {
}
