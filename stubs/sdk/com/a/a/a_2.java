package com.a.a;

/**
 * Stand-in for the outside SDK's object that MainActivity.onCreate hands to it; it does nothing.
 */
public class a_2 {
}
