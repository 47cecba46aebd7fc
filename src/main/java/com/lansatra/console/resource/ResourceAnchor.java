package com.lansatra.console.resource;

/**
 * This is used as an "anchor" to the location of the resources.
 */
public interface ResourceAnchor {
}
