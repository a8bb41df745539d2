/*
 * Three constants naming width, height, or neither of the two.
 */
package com.obderen.sdk;

public enum Dimension {
  WIDTH, HEIGHT, NONE
}
