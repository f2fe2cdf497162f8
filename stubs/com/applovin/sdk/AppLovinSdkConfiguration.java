/*
 * Stand-in for the AppLovin SDK's configuration (com.applovin:applovin-sdk is not served).
 */
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
