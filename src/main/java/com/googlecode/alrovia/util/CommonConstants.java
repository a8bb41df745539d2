/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.googlecode.alrovia.util;

public class CommonConstants
{
}
