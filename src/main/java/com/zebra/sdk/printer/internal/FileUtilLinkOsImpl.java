/*
 * Implements printer file operations for a Link-OS printer by sending commands over the connection
 * held by the wrapped ZebraPrinterLinkOs. Retrieval takes one of several routes, chosen by the
 * grabber stream's type or the file extension: multipart-form unwrapping, HZO-to-DZ conversion,
 * the file.type SGD command, an HZO XML query, or FTP to the printer's TCP address. Storing reads
 * the data, extracts PrinterFileMetadata, rewinds the stream and hands a single descriptor to
 * FileStorer. The byte-array overloads collect output in a ByteArrayOutputStream and delegate to
 * the stream versions.
 */
package com.zebra.sdk.printer.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.MultichannelConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.comm.internal.FTP;
import com.zebra.sdk.comm.internal.PrinterCommand;
import com.zebra.sdk.comm.internal.PrinterCommandImpl;
import com.zebra.sdk.device.FileUtilLinkOs;
import com.zebra.sdk.device.ZebraIllegalArgumentException;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.StorageInfo;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;
import com.zebra.sdk.printer.operations.internal.FileStorer;
import com.zebra.sdk.printer.operations.internal.ObjectGrabberOperation;
import com.zebra.sdk.printer.operations.internal.StorageInfoGrabber;
import com.zebra.sdk.util.fileConversion.internal.DZ_UnwrapperStream;
import com.zebra.sdk.util.fileConversion.internal.HzoToDzConverterStream;
import com.zebra.sdk.util.fileConversion.internal.MPF_UnwrapperStream;
import com.zebra.sdk.util.internal.FileReader;
import com.zebra.sdk.util.internal.FileUtilities;
import com.zebra.sdk.util.internal.FileWrapper;
import com.zebra.sdk.util.internal.PrinterFileDescriptor;
import com.zebra.sdk.util.internal.PrinterFileMetadata;
import com.zebra.sdk.util.internal.XmlUtil;
import com.zebra.sdk.util.internal.ZPLUtilities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The {@link FileUtilLinkOsImpl} class is responsible for operating directly with the printer.
 * The methods here are all accessed through the {@link FileUtilLinkOs} API. 
 */
public class FileUtilLinkOsImpl implements FileUtilLinkOs
{
    /**
     * Extensions allowed on the file.type and FTP routes. Matching in validExtension is
     * case-sensitive, so "ZPL" matches but "zpl" does not.
     */
    private static final Set<String> validExtensionsToGetObjectFromPrinter = new HashSet<String>
        (Arrays.asList("FNT", "ZPL", "GRF", "DAT", "BAS", "STO", "PNG", "LBL", "TTF", "PCX", "BMP", "IMG", "TTE", "WML", "CSV", "HTM", "BAE", "TXT"));

    /**
     * Supplies the connection, control language and Link-OS information for every operation. They
     * are fetched afresh on each call, never cached here.
     */
    private ZebraPrinterLinkOs zebraPrinterLinkOs;

    public FileUtilLinkOsImpl (ZebraPrinterLinkOs zebraPrinterLinkOs)
    {
        this.zebraPrinterLinkOs = zebraPrinterLinkOs;
    }

    /**
     * Needs a TCP address, taken either from a direct TcpConnection or from a
     * MultichannelConnection whose printing channel is TCP. Any other connection type ends in a
     * ConnectionException before any FTP attempt.
     */
    private void getFileOverFtp (OutputStream outStream, String remoteFileName, String rootPassword) throws ConnectionException
    {
        String ip = null;
        Connection connection = zebraPrinterLinkOs.getConnection();

        if (connection instanceof TcpConnection)
        {
            ip = ((TcpConnection) connection).getAddress();
        }
        else if (connection instanceof MultichannelConnection && ((MultichannelConnection) connection).getPrintingChannel() instanceof TcpConnection)
        {
            ip = ((TcpConnection) ((MultichannelConnection) connection).getPrintingChannel()).getAddress();
        }

        // Based on the ip passed in, try and make a FTP connection and get the files
        if (ip != null)
        {
            // Passes null as the second argument and the caller's root password as the third. The
            // file is written straight into outStream.
            FTP ftp = new FTP(ip, null, rootPassword);
            ftp.getFile(outStream, remoteFileName);
        }
        else
        {
            // throw exception if ip cannot be retrieved
            throw new ConnectionException("Must be a TCP connected printer to tranfer files");
        }
    }

    private String getFileOverHZO (String filename) throws ZebraIllegalArgumentException, ConnectionException
    {
        String returnData = null;
        PrinterCommand hzoCmd = null;

        try
        {
            // ZPLUtilities.getHZO builds the request for the named file. The reply is read until
            // the closing ZEBRA-ELTRON-PERSONALITY tag arrives, with the connection's maximum read
            // timeout and a fixed 60000 as the timing arguments.
            hzoCmd = new PrinterCommandImpl(ZPLUtilities.getHZO(filename));
            byte[] printerResponse =
                    hzoCmd.sendAndWaitForResponse(zebraPrinterLinkOs.getConnection(), zebraPrinterLinkOs.getConnection().getMaxTimeoutForRead(),
                            60000, "</ZEBRA-ELTRON-PERSONALITY>");

            final ByteArrayInputStream data = new ByteArrayInputStream(printerResponse);

            // The reply is parsed as XML, and the text of the OBJECT-DATA node for this filename
            // becomes the result.
            returnData = parseHzo(filename, data);

        }
        catch (SAXException e)
        {
            // All three parse failures surface as ZebraIllegalArgumentException carrying the
            // original message. A ConnectionException from the send passes through unchanged.
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        }
        catch (IOException e)
        {
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        }
        catch (ParserConfigurationException e)
        {
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        }

        return returnData;

    }

    private Node getObjectData(String filename, ByteArrayInputStream data) throws SAXException, IOException, ParserConfigurationException, ZebraIllegalArgumentException
    {
        return XmlUtil.getDataAtNamedNode(data, "OBJECT-DATA", filename);
    }

    private String parseHzo(String filename, ByteArrayInputStream data) throws SAXException, IOException, ParserConfigurationException, ZebraIllegalArgumentException
    {
        Node root = getObjectData(filename, data);
        return XmlUtil.getTextContent(root, "");
    }

    private void retrieveFileViaFileTypeSgdCommand (OutputStream outputStream, String filename) throws ConnectionException
    {
        // The filename is placed between the quotes as given, producing for example ! U1 do
        // "file.type" "E:LOGO.GRF" followed by CR LF.
        String fileTypeSgdCommand = "! U1 do \"file.type\" \"" + filename + "\"\r\n";
        PrinterCommand fileTypeSgdCommandIn = new PrinterCommandImpl(fileTypeSgdCommand);
        Connection connection = zebraPrinterLinkOs.getConnection();

        // The response bytes are streamed into outputStream. No terminator is given; the call
        // passes the connection's maximum read timeout and its time to wait for more data.
        fileTypeSgdCommandIn.sendAndWaitForResponse(outputStream, connection, connection.getMaxTimeoutForRead(), connection.getTimeToWaitForMoreData(), null);
    }

    private byte[] retrieveFileViaFileTypeSgdCommand (String filename) throws ConnectionException
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        retrieveFileViaFileTypeSgdCommand(outputStream, filename);

        return outputStream.toByteArray();
    }
    
    private boolean validExtension(String filename)
    {
    	// With no dot, lastIndexOf gives -1 and substring(0) is the whole name, so "ZPL" alone
    	// passes. "logo.grf" yields "grf" and fails.
    	int pos = filename.lastIndexOf('.');
    	String ext = filename.substring(pos+1);
    	if(validExtensionsToGetObjectFromPrinter.contains(ext))
    		return true;
    	else
    		return false;
    }

    @Override
    public void deleteFile (String filename) throws ConnectionException
    {
        // Sets the file.delete SGD to the filename; nothing here checks a reply.
        SGD.SET("file.delete", filename, this.zebraPrinterLinkOs.getConnection());
    }

    @Override
    public void getObjectFromPrinter(OutputStream outputStream, String filename) throws ConnectionException, ZebraIllegalArgumentException
    {
        InputStream grabberStream = null;
        HzoToDzConverterStream hzoStream = null;
        InputStream decodedInputStream = null;
        try
        {
            ObjectGrabberOperation op;
            // The grabber runs before the extension checks below. Its stream is therefore opened,
            // and later closed in finally, even on the file.type and invalid-extension routes.
            op = new ObjectGrabberOperation(filename, zebraPrinterLinkOs.getConnection(), zebraPrinterLinkOs.getPrinterControlLanguage(), zebraPrinterLinkOs.getLinkOsInformation());
            grabberStream = op.execute();

            // Multipart-form replies are unwrapped whatever the extension, because this check
            // comes first.
            if (grabberStream instanceof MultipartFormReceiverStream)
            {
                decodedInputStream = new MPF_UnwrapperStream(grabberStream);
            }
            else if (FileWrapper.isHzoExtension(filename.substring(filename.lastIndexOf('.') + 1)))
            {
                /* HZO files need to be converted and decompressed. */
                hzoStream = new HzoToDzConverterStream(grabberStream);
                // The chain is grabber stream, then HZO-to-DZ converter, then DZ unwrapper;
                // finally closes all three.
                decodedInputStream = new DZ_UnwrapperStream(hzoStream);
            }
            else if (validExtension(filename))
            {
                // the file is written directly to the caller's stream
                retrieveFileViaFileTypeSgdCommand(outputStream, filename);
                // Returning here still runs finally, which closes the grabber stream opened above.
                return;
            }
            else
            {
                throw new ZebraIllegalArgumentException("Invalid extension, cannot retrieve file type");
            }

            int byte_;
            // decode the file from the stream
            byte_ = decodedInputStream.read();
            if (byte_ == -1)
            {
                // nothing could be read: the file is empty or was not found
                throw new ZebraIllegalArgumentException("Invalid extension or file not found");
            }
            outputStream.write(byte_);
            // Copies one byte at a time until read returns -1. Bytes already written stay in the
            // caller's stream if a later read fails.
            while (true)
            {
                byte_ = decodedInputStream.read();
                if (byte_ == -1)
                {
                    break;
                }
                else
                {
                    outputStream.write(byte_);
                }
            }
        }
        catch (IOException e)
        {
            // Only an IOException whose message is exactly "File not found" becomes
            // ZebraIllegalArgumentException. Every other I/O failure, including write errors on
            // outputStream, becomes ConnectionException.
            if("File not found".equals(e.getLocalizedMessage())) {
                throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
            }
            throw new ConnectionException(e.getLocalizedMessage());
        }
        finally
        {
           //close the readers
        	IOUtils.closeQuietly(grabberStream);
        	// closeQuietly ignores nulls and errors on close, so streams never created on the
        	// chosen route are skipped without error.
        	IOUtils.closeQuietly(hzoStream);
        	IOUtils.closeQuietly(decodedInputStream);
        }
    }

    @Override
    public byte [] getObjectFromPrinter(String filename) throws ConnectionException, ZebraIllegalArgumentException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The whole file is buffered in memory before it is returned.
        getObjectFromPrinter(out, filename);

        return out.toByteArray();
    }

    /**
     * Only the extension list is checked here. The HZO and multipart routes of
     * getObjectFromPrinter are not offered over FTP, and the connection must be TCP.
     */
    @Override
    public void getObjectFromPrinterViaFtp(OutputStream outStream, String filename, String rootPassword) throws ConnectionException, ZebraIllegalArgumentException
    {
        // check if extension is valid
        if(! validExtension(filename))
            throw new ZebraIllegalArgumentException("Invalid extension, cannot retrieve file type");

        // getFileOverFtp outputs the file to an outputstream
        getFileOverFtp (outStream, filename, rootPassword);
    }

    @Override
    public byte [] getObjectFromPrinterViaFtp(String file, String rootPassword) throws ConnectionException, ZebraIllegalArgumentException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        getObjectFromPrinterViaFtp(out, file, rootPassword);

        return out.toByteArray();
    }

    /**
     * HZO files come back as the text of their OBJECT-DATA node. Listed extensions are fetched raw
     * with file.type and then wrapped in a CISDF header naming the file. Any other extension is
     * rejected.
     */
    @Override
    public byte []  getPrinterDownloadableObjectFromPrinter(String filename) throws ConnectionException, ZebraIllegalArgumentException
    {
        // HZO files are retrieved differently than other file types.
        byte[] data;
        if (FileWrapper.isHzoExtension(filename.substring(filename.lastIndexOf('.') + 1))) {
            // String.getBytes uses the platform default charset.
            data = getFileOverHZO(filename).getBytes();
        }
        else if(validExtension(filename))
        {
            data = retrieveFileViaFileTypeSgdCommand(filename);
            data = FileWrapper.wrapFileWithCisdfHeader(data, filename);
        }
        else
        {
            throw new ZebraIllegalArgumentException("Invalid extension, cannot retrieve file type");
        }

        return data;
    }

    @Override
    public List<StorageInfo> getStorageInfo() throws ConnectionException
    {
        // Runs one StorageInfoGrabber with the printer's connection, control language and Link-OS
        // information, and returns its list as is.
        StorageInfoGrabber grabber = new StorageInfoGrabber(zebraPrinterLinkOs.getConnection(), zebraPrinterLinkOs.getPrinterControlLanguage(), zebraPrinterLinkOs.getLinkOsInformation());
        return grabber.execute();
    }

    @Override
    public void storeFileOnPrinter(String sourceFilePath) throws ConnectionException, IOException, ZebraIllegalArgumentException
    {
        // The name on the printer is derived from the local path by
        // FileUtilities.GetFileNameOnPrinter. The next overload then reads the whole file into
        // memory.
        storeFileOnPrinter(sourceFilePath, FileUtilities.GetFileNameOnPrinter(sourceFilePath));
    }

    @Override
    public void storeFileOnPrinter(String sourceFilePath, String destinationFileName) throws ConnectionException, IOException, ZebraIllegalArgumentException
    {
        byte[] data = FileReader.toByteArray(sourceFilePath);

        storeFileOnPrinter(data, destinationFileName);
    }

    @Override
    public void storeFileOnPrinter(byte[] data, String destinationFileName) throws ConnectionException, ZebraIllegalArgumentException
    {
        InputStream is = new ByteArrayInputStream(data);

        PrinterFileMetadata metadata;

        try
        {
            // Reading the metadata consumes part of the stream. reset returns a
            // ByteArrayInputStream to its mark, which is position 0 because no mark was set, so
            // the descriptor sees all of the data.
            metadata = new PrinterFileMetadata(is);
            is.reset();
        }
        catch (IOException e)
        {
            // A failure while reading metadata is reported as a bad argument rather than as a
            // connection error.
            throw new ZebraIllegalArgumentException(e.getLocalizedMessage());
        }

        List<PrinterFileDescriptor> descriptors = new ArrayList<PrinterFileDescriptor>();

        // FileStorer takes a list, so a single file is stored as a one-element batch.
        descriptors.add(new PrinterFileDescriptor(is, destinationFileName, metadata));

        FileStorer fileStorer = new FileStorer(descriptors, zebraPrinterLinkOs.getConnection(), zebraPrinterLinkOs.getPrinterControlLanguage(), zebraPrinterLinkOs.getLinkOsInformation());

        // The data is sent here, over the printer's connection; a ConnectionException passes to
        // the caller.
        fileStorer.execute();
    }
}
