package com.elrevan.init.common.bean;

/**
 * Optional init data for ElrevanSDK.initStatistics; InitUtils reads nothing from it.
 */
public class WSInitBean {
}
