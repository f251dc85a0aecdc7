// Printer SDK stand-in (plain stand-in): FTP transfers from the printer are not available and always fail.
package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.ConnectionException;

import java.io.OutputStream;

public class FTP {
    public FTP(String host, String user, String password) {
    }

    public void getFile(OutputStream dest, String remoteFileName) throws ConnectionException {
        throw new ConnectionException("Printer SDK stand-in: FTP transfer is not supported");
    }
}
