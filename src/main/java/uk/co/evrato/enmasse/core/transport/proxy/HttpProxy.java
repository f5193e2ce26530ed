/*
 * Declares an empty public class with no fields or methods.
 */
package uk.co.evrato.enmasse.core.transport.proxy;

public class HttpProxy {
}
