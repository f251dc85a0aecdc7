package com.zebra.sdk.comm.internal;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.MultichannelTcpConnection;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.printer.PrinterReconnectionHandler;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryException;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;
import com.zebra.sdk.printer.discovery.NetworkDiscoverer;
import com.zebra.sdk.util.internal.NetworkUtil;
import com.zebra.sdk.util.internal.Sleeper;

import java.util.concurrent.TimeoutException;

/**
 * Implementation of connection reestablisher that is specific to TCP connections and printers.
 * 
 */
public class TcpConnectionReestablisher extends ConnectionReestablisherBase implements ConnectionReestablisher {

	/**
	 * The MAC address of the printer that is on the other end of the connection that we are reestablishing.
	 */
	private String macAddr;
	
	/**
	 * <p>
	 * Overloaded constructor.
	 * </p>
	 * <p>
	 * This sets our connection to the one passed in and looks up the printer's MAC address via discovery.
	 * </p>
	 * 
	 * @param connectionToUse
	 * 				The connection that we are going to detect if it goes offline and then reestablish it when it comes
	 * 				online. 
	 * @param timeoutInMilliseconds
	 * 				The timeout that we will use if we have to wait for the printer to come back online.
	 */
	public TcpConnectionReestablisher(Connection connectionToUse, long timeoutInMilliseconds) {
		super(connectionToUse, timeoutInMilliseconds);

		try {
			// The discovery wait is capped by that method's own loop at about 6.2 s. If it throws,
			// macAddr stays null and the MAC-based search can never match, so only the subnet
			// search can find the printer.
			macAddr = getPrinterMacAddressViaDiscovery(6200);
		} catch (Exception e) {
			// If we catch an exception at this point, we won't get the MAC address for the printer, but we will still
			// try to find the printer on the network.
		}
	}

	
	/**
	 * Gets the address associated with the connection that this reestablisher was constructed with.
	 * @return The address for the connection.
	 */
	protected String getConnectionAddress() {
		// Connection types other than the two below give an empty address.
		String connectionAddress = "";

		if (zebraPrinterConnection instanceof TcpConnection) {
			connectionAddress = ((TcpConnection) zebraPrinterConnection).getAddress();
		} else if (zebraPrinterConnection instanceof MultichannelTcpConnection) {
			// The printing channel must be a TcpConnection, or the cast fails.
			connectionAddress = ((TcpConnection) ((MultichannelTcpConnection) zebraPrinterConnection).getPrintingChannel()).getAddress();
		}

		return connectionAddress;
	}

	/**
	 * Gets the port number associated with the connection that this reestablisher was constructed with.
	 * @return The port number for the connection.
	 */
	protected String getConnectionPortNumber() {
		// A multichannel connection is reached again through its printing channel.
		if (zebraPrinterConnection instanceof MultichannelTcpConnection) {
			return ((TcpConnection) ((MultichannelTcpConnection) zebraPrinterConnection).getPrintingChannel()).getPortNumber();
		}
		return ((TcpConnection) zebraPrinterConnection).getPortNumber();
	}

	/**
	 * Creates a new connection from the current connection's connection information.
	 * 
	 * @param printerAddress
	 * 				The TCP address of the printer we need to build a connection to.
	 * @return A new connection to the printer.
	 */
	protected Connection getNewConnection(String printerAddress) {
		// The stored port string must parse as an int, or NumberFormatException is thrown.
		return new TcpConnection(printerAddress, Integer.parseInt(getConnectionPortNumber()));
	}
	
	
	@SuppressWarnings("javadoc")
	protected String getPrinterMacAddressViaDiscovery(long timeoutInMilliseconds) throws DiscoveryException, ConnectionException, TimeoutException {

		String printerMacAddress = "";
		String printerAddress = getConnectionAddress();
		SinglePrinterDiscoveryHandler singlePrinterDiscoveryHandler = new SinglePrinterDiscoveryHandler();

		NetworkUtil.startSinglePrinterDiscovery(printerAddress, singlePrinterDiscoveryHandler);

		// Waits at most 62 polls of 100 ms, about 6.2 s. If no printer answers, an empty string is
		// returned.
		for (int i = 0; i < 62 && !singlePrinterDiscoveryHandler.isFinished; i++) {
			Sleeper.sleep(100);
		}

		if (singlePrinterDiscoveryHandler.printer != null) {
			printerMacAddress = singlePrinterDiscoveryHandler.printer.getDiscoveryDataMap().get("HARDWARE_ADDRESS");
		}

		return printerMacAddress;
	}

	@SuppressWarnings("javadoc")
	protected String getUpdatedFwVersion(String printerAddress) throws DiscoveryException, TimeoutException {

		SinglePrinterDiscoveryHandler singlePrinterDiscoveryHandler = new SinglePrinterDiscoveryHandler();

		NetworkUtil.startSinglePrinterDiscovery(printerAddress, singlePrinterDiscoveryHandler);

		// There is no fixed limit. Whenever a run ends without a printer, discovery is restarted,
		// until the printer answers or timeoutCheck throws.
		while (!singlePrinterDiscoveryHandler.isFinished) {
			timeoutCheck();
			Sleeper.sleep(100);

			if (singlePrinterDiscoveryHandler.isFinished && singlePrinterDiscoveryHandler.printer == null) {
				singlePrinterDiscoveryHandler = new SinglePrinterDiscoveryHandler();
				NetworkUtil.startSinglePrinterDiscovery(printerAddress, singlePrinterDiscoveryHandler);
			}
		}

		return singlePrinterDiscoveryHandler.printer.getDiscoveryDataMap().get("FIRMWARE_VER");
	}

	@SuppressWarnings("javadoc")
	public void reestablishConnection(PrinterReconnectionHandler printerHandler) throws DiscoveryException, ConnectionException, TimeoutException, ZebraPrinterLanguageUnknownException {
		String printerAddress = waitForPrinterToComeOnlineViaSnmpAndSubnetDiscovery(macAddr);

		// Give the printer a bit of time to fully come online before we send data to it.
		Sleeper.sleep(2500);

		// Being found by discovery does not mean the printer accepts connections yet, so this
		// polls until open() succeeds.
		waitForConnectionToSucceed(printerAddress);

		// Create the new printer object and notify the listener
		Connection newConnection = getNewConnection(printerAddress);
		// This connection stays open and goes to the new printer object. It is not closed here.
		newConnection.open();

		String firmwareVersion = SGD.GET("appl.name", newConnection);
		printerHandler.printerOnline(ZebraPrinterFactory.createLinkOsPrinter(ZebraPrinterFactory.getInstance(newConnection)), firmwareVersion);
	}

	/**
	 * 
	 * Attempts to establish a connection (e.g. open) with the printer that is currently using the specified address.
	 * We will repeat this attempt until it succeeds (or if the timeout period that this reestablisher was created with
	 * runs out).
	 * 	 
	 * @param printerAddress
	 * 				The address that we will use to reestablish our connection.
	 * @throws TimeoutException 
	 * 				Failed to reestablish a connection to a printer that is currently using the specified address.
	 */
	protected void waitForConnectionToSucceed(String printerAddress) throws TimeoutException {
		boolean keepTryingConnection = true;

		// Try to establish our connection repeatedly until the attempt succeeds or we run out of time.
		while (keepTryingConnection) { 
			// Each attempt uses a fresh connection and closes it in the finally block, because the
			// probe only proves the printer is reachable. There is no sleep between attempts.
			Connection newConnection = getNewConnection(printerAddress);

			try {
				newConnection.open();
				keepTryingConnection = false;
			} catch (ConnectionException e) {
				// On repeated failure, the only way out is a TimeoutException from timeoutCheck.
				timeoutCheck();
			} finally {
				try {
					newConnection.close();
				} catch (ConnectionException e) {
					// Can ignore, just making sure the connection is shut down
				}
			}
		}
	}

	/**
	 * 
	 * Repeatedly runs a network discovery matching the printer's MAC address together with a subnet search for the
	 * connection's address until one of them finds the printer, and returns the address it is currently using.
	 * 
	 * @param macAddress
	 * 				MAC address so that we can look for the printer on the network
	 * @return The address that the printer is currently using.
	 * @throws DiscoveryException
	 * 				Discovery of the printer has failed.
	 * @throws ConnectionException
	 * 				Failed to communicate with the printer to get its address.
	 * @throws TimeoutException 
	 * 				The printer was not found before the timeout ran out.
	 */
	protected String waitForPrinterToComeOnlineViaSnmpAndSubnetDiscovery(String macAddress) throws DiscoveryException, ConnectionException, TimeoutException {
		// startTime is set here at the start of each wait, so the timeout is measured from this
		// point.
		startTime = System.currentTimeMillis();

		FullSubnetDiscoveryHandler fullSubnetDiscoHandler = new FullSubnetDiscoveryHandler(macAddress);
		SinglePrinterDiscoveryHandler singleSubnetPrinterDiscoHandler = new SinglePrinterDiscoveryHandler();

		while (true) {
			timeoutCheck();

			// The handlers are reused from round to round, so their flags must be cleared before
			// the searches restart.
			fullSubnetDiscoHandler.isFinished = false;
			singleSubnetPrinterDiscoHandler.isFinished = false;

			NetworkDiscoverer.findPrinters(fullSubnetDiscoHandler);
			// A subnet search for the connection's own name runs alongside the MAC-based
			// discovery. Whichever finds the printer first supplies the address.
			NetworkDiscoverer.subnetSearch(singleSubnetPrinterDiscoHandler, zebraPrinterConnection.getSimpleConnectionName());

			// Check to see if network is finished searching for the printer
			while (!fullSubnetDiscoHandler.isFinished || !singleSubnetPrinterDiscoHandler.isFinished) {
				Sleeper.sleep(100);

				// When both have results, the MAC match is used.
				if (fullSubnetDiscoHandler.isFinished && fullSubnetDiscoHandler.address != null) {
					return fullSubnetDiscoHandler.address;
				} else if (singleSubnetPrinterDiscoHandler.isFinished && singleSubnetPrinterDiscoHandler.printer != null) {
					return singleSubnetPrinterDiscoHandler.printer.address;
				}
			}
		}
	}

	@SuppressWarnings("javadoc")
	private final class SinglePrinterDiscoveryHandler implements DiscoveryHandler {

		public boolean isFinished = false;
		public DiscoveredPrinter printer;

		SinglePrinterDiscoveryHandler() {
		}

		public void discoveryError(String message) {
			isFinished = true;
		}

		public void discoveryFinished() {
			isFinished = true;
		}

		public void foundPrinter(final DiscoveredPrinter discoveredPrinter) {
			printer = discoveredPrinter;
			// The first printer reported ends the wait.
			isFinished = true; // Only looking for one printer
		}
	}

	@SuppressWarnings("javadoc")
	private final class FullSubnetDiscoveryHandler implements DiscoveryHandler {

		private String macAddress;
		public String address;
		public boolean isFinished = false;

		FullSubnetDiscoveryHandler(String macAddress) {
			this.macAddress = macAddress;
		}

		public void discoveryError(String message) {
			isFinished = true;
		}

		public void discoveryFinished() {
			isFinished = true;
		}

		public void foundPrinter(final DiscoveredPrinter printer) {
			// Without a MAC this handler finishes only through discoveryFinished or
			// discoveryError, never with an address.
			if (macAddress != null) {
				// This is an exact string match, so macAddr must be in the same form that
				// discovery reports it.
				if (printer.getDiscoveryDataMap().get("HARDWARE_ADDRESS").equals(macAddress)) {
					address = printer.address;
					isFinished = true;
				}
			}
		}
	}
}
