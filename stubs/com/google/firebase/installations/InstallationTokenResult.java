/*
 * Stand-in for com.google.firebase.installations.InstallationTokenResult of Firebase
 * Installations (not served by Maven Central): the auth token of this installation. Only used as
 * a type here.
 */
package com.google.firebase.installations;

public abstract class InstallationTokenResult {
}
