// Printer SDK stand-in (plain stand-in): the multipart reply type of object grabbing, which the stand-in never returns.
package com.zebra.sdk.printer.internal;

import java.io.InputStream;

public abstract class MultipartFormReceiverStream extends InputStream {
}
