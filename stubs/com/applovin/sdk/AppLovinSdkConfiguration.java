// Stand-in for AppLovin's AppLovinSdkConfiguration: what initialisation hands to its listener.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
