// Printer SDK stand-in: tells whether the bytes received so far form a complete reply.
package com.zebra.sdk.comm;

public interface ResponseValidator {
    boolean isResponseComplete(byte[] data);
}
