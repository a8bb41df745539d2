/*
 * Holds six integer view ids as public constants, each under the name of its view.
 */
package com.cysario.oms;

public final class OmsViewIds {
    public static final int action_button = 0x7f07013c;
    public static final int action_button_wrapper = 0x7f07013b;
    public static final int button_shadow_view = 0x7f07013e;
    public static final int close_button = 0x7f0700d5;
    public static final int custom_view_container = 0x7f07013f;
    public static final int web_view = 0x7f07013d;
}
