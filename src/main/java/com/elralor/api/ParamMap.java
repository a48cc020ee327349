/*
 * String-to-string map that ApiMessage turns into the request data object.
 */
package com.elralor.api;

import java.util.HashMap;

public class ParamMap extends HashMap<String, String> {
}
