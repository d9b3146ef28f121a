/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): a login that came back OK.
 */
package com.facebook.login;

/**
 * Empty in this stub; the SDK's LoginResult carries the access token and the granted permissions.
 */
public class LoginResult {
}
