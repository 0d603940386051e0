/*
 * Stand-in for the music service SDK (no registry serves it): the signed-in user. The app only keeps a reference, so it
 * carries nothing.
 */
package com.garlemex.sdk.model;

public class User {
}
