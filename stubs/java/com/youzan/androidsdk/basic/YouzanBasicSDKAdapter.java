package com.youzan.androidsdk.basic;

/**
 * Stand-in for the Youzan SDK's adapter for the system web view kernel (see
 * com.youzan.androidsdk.YouzanSDK). The stand-in has only this kernel.
 */
public class YouzanBasicSDKAdapter {
}
