/*
 * Declares an empty package-private final class with no fields or methods.
 */
package com.skt.wifiagent.assist;

final class AssistLocation {
}
