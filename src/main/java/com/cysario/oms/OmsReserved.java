/*
 * Declares an empty final class with no members.
 */
package com.cysario.oms;

public final class OmsReserved {}
