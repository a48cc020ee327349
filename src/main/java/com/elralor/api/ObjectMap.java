/*
 * String-to-object map for resource values, letting a JSONArray sit beside strings.
 */
package com.elralor.api;

import java.util.HashMap;

public class ObjectMap extends HashMap<String, Object> {
}
