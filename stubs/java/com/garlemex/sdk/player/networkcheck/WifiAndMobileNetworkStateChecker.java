/*
 * Stand-in for the music service SDK (no registry serves it): the players' network policy, streaming over wifi and mobile
 * networks alike. The stand-in players stream nothing, so it holds no state.
 */
package com.garlemex.sdk.player.networkcheck;

public class WifiAndMobileNetworkStateChecker {
}
