package com.valdedex.effects_sdk;

/**
 * Options for rendering a filter; the editor passes none.
 */
class RendererOptions {
}
