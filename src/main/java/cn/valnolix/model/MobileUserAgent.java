/*
 * Marker type whose toString() value becomes the outgoing User-Agent header.
 */
package cn.valnolix.model;

public interface MobileUserAgent {
}
