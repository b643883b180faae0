// Stand-in for the protocol's configured catalog message (a type only; the stand-in hands none to the connector).
package io.calrovo.protocol.models.v0;

public class ConfiguredCalrovoCatalog {
}
