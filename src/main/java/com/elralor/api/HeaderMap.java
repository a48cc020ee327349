/*
 * String-to-string map that ApiMessage turns into the request header object.
 */
package com.elralor.api;

import java.util.HashMap;

public class HeaderMap extends HashMap<String, String> {
}
