/*
 * One-method interface for whatever supplies the user agent as a string.
 */
package com.google.firebase.useragent;

public interface UserAgentPublisher {
   String getUserAgent();
}
