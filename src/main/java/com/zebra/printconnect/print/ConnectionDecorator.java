/*
 * Wraps a printer Connection so that close() does not shut it at once. A background thread closes
 * the wrapped connection only after about ten seconds pass with no further close() or open(), so a
 * reopen within that window cancels the pending close. open() and close() are synchronized on the
 * decorator, and the closer thread takes the same lock for its final check, so a reopen and the
 * delayed close cannot interleave. Cross-thread state lives in volatile fields. Every other
 * Connection method forwards directly to the wrapped connection.
 */
package com.zebra.printconnect.print;

import android.util.Log;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.ConnectionReestablisher;
import com.zebra.sdk.comm.ResponseValidator;

import java.io.InputStream;
import java.io.OutputStream;

public class ConnectionDecorator implements Connection {

    /**
     * The wrapped connection; every forwarded call and the delayed close act on it.
     */
    private Connection myConnection = null;
	/**
	 * Set by close() and cleared by open() or the real close; the closer thread closes only if it
	 * is still true after the wait.
	 */
	private volatile boolean needToCloseLater = false;
	/**
	 * Time of the latest close() in milliseconds; the closer thread's deadline is this value plus
	 * CLOSE_DELAY_TIME, so each close() pushes the deadline forward.
	 */
	private volatile long pseudoCloseTime = -1;
	/**
	 * True only while closeUnderlyingConnection() is running; open() polls it so it never opens
	 * during a close.
	 */
	private volatile boolean inTheProcessOfClosingUnderlyingConnection = false;
    private static final int CLOSE_DELAY_TIME = 10000;  // 10 seconds
    private static final int WAIT_TO_OPEN_SLEEP_INTERVAL = 500;
    /**
     * Poll period of the closer thread, so the real close lands between 10 and about 12 seconds
     * after the last close().
     */
    private static final int WAIT_TO_CLOSE_SLEEP_INTERVAL = 2000;
	private static final String TAG = "Closer";
    /**
     * Non-null while a closer thread is alive; close() starts a new thread only when this is null.
     */
    private Thread closerThread = null;
	
	public ConnectionDecorator(Connection connection) {
		myConnection = connection;
	}
	
	/*
	 * Opens the underlying connection, first waiting for any close of it that is still in progress.
	 * Opening also cancels a pending delayed close.
	 */
    @Override
    public synchronized void open() throws ConnectionException {

        // DEBUG
        Log.i(TAG, "Opening decorated connection " + myConnection.hashCode());

        // Before opening the new connection, see if the previously decorated
        // connection is still being closed.  If it is, we must wait until the
        // close is complete before we open.
        while (inTheProcessOfClosingUnderlyingConnection) {
        	// DEBUG
            Log.i(TAG, "Waiting to open connection for previous closing to complete " + myConnection.hashCode());
            
        	// Sleeps 500 ms between checks; an interrupt is swallowed, so the wait continues until
        	// the close finishes.
        	try {
                Thread.sleep(WAIT_TO_OPEN_SLEEP_INTERVAL);
            } catch (InterruptedException e) {
                // Do Nothing.
            }
        }

        // Clean up for the case in which this connection has previously been closed.
        needToCloseLater = false; 
        
        // Called whether or not the delayed close has run, so the wrapped connection gets open()
        // on every call.
        myConnection.open(); // Always open
    }

    /**
     * Performs the real close immediately. A ConnectionException is logged and swallowed, and the
     * finally block clears the in-progress flag even then, so a waiting open() is released.
     */
    public void closeUnderlyingConnection(){
    	try{
	    		// DEBUG
	            Log.i(TAG, "starting closeUnderlyingConnection " + myConnection.hashCode());

	    		inTheProcessOfClosingUnderlyingConnection = true;
		    	needToCloseLater = false; // Since we are actually closing, we don't have to wait...
		    	myConnection.close();    
    		}
    		catch (ConnectionException e) {
    	 		// DEBUG
            	Log.i(TAG, e.getLocalizedMessage());
    		}
        	finally {
        		inTheProcessOfClosingUnderlyingConnection = false;
        		
        		// DEBUG
        	    Log.i(TAG, "finishing closeUnderlyingConnection " + myConnection.hashCode());
        	}
    }
    
    /**
     * Records the close time and marks a pending close without touching the wrapped connection. A
     * second close() while a thread is already waiting only moves pseudoCloseTime, and the running
     * thread sees it because the field is volatile. Example: close() at t=0 and again at t=4 s
     * moves the deadline from 10 s to 14 s.
     */
    @Override
    public synchronized void close() throws ConnectionException {
    	
    	// DEBUG
        Log.i(TAG, "Closing decorated connection " + myConnection.hashCode());
        
    	pseudoCloseTime = System.currentTimeMillis();
    	needToCloseLater = true;
    	
    	if (closerThread == null)
    	{
    		
    		closerThread = new Thread(new Runnable(){
    			public void run() {
    				
    		    	// DEBUG
    		    	Log.i(TAG, "Starting closer thread " + myConnection.hashCode());
    		    	
    				// Exits early if open() cleared the flag, otherwise once the deadline passes;
    				// the condition is rechecked every 2 seconds.
    				while (needToCloseLater && System.currentTimeMillis() < pseudoCloseTime + CLOSE_DELAY_TIME)
    				{
    		            try {
    		                Thread.sleep(WAIT_TO_CLOSE_SLEEP_INTERVAL);
    		            } catch (InterruptedException e) {
    		                // Do Nothing - we are sleeping on a background
    		            }    					
    				}
    				
    				// The last check, the close and the clearing hold the lock that open() and
    				// close() take, so neither can slip in between them.
    				synchronized (ConnectionDecorator.this) {
    					// False here means open() ran during the wait, so the wrapped connection
    					// stays open.
    					if (needToCloseLater) {
    						closeUnderlyingConnection();
    					}

    					// Cleared under the lock, so any later close() starts a fresh thread
    					// instead of relying on this one, which is about to end.
    					closerThread = null;
    				}
    		    	
    		    	// DEBUG
    		    	Log.i(TAG, "Leaving closer thread " + myConnection.hashCode());    		    
    				}});
			closerThread.start();
    	}
    }
    
    /**
     * Writes pass straight through even while a delayed close is pending, because only open() and
     * close() track that state.
     */
    @Override
    public void write(byte[] data) throws ConnectionException {
        myConnection.write(data);
    }

    @Override
    public void write(byte[] data, int offset, int length) throws ConnectionException {
        myConnection.write(data, offset, length);

    }

    @Override
    public void write(InputStream inputStream) throws ConnectionException {
        myConnection.write(inputStream);
    }

    @Override
    public byte[] read() throws ConnectionException {
        return myConnection.read();
    }

    @Override
    public int readChar() throws ConnectionException {
        return myConnection.readChar();
    }

    @Override
    public void read(OutputStream os) throws ConnectionException {
        myConnection.read(os);
    }

    /**
     * Reports the wrapped connection, which close() does not touch until the delayed close runs.
     */
    @Override
    public boolean isConnected() {
        return myConnection.isConnected();
    }

    @Override
    public int bytesAvailable() throws ConnectionException {
        return myConnection.bytesAvailable();
    }

    @Override
    public String getSimpleConnectionName() {
        return myConnection.getSimpleConnectionName();
    }

    @Override
    public void waitForData(int msTimeBeforeTimeout) throws ConnectionException {
        myConnection.waitForData(msTimeBeforeTimeout);
    }

    @Override
    public int getMaxTimeoutForRead() {
        return myConnection.getMaxTimeoutForRead();
    }

    @Override
    public int getTimeToWaitForMoreData() {
        return myConnection.getTimeToWaitForMoreData();
    }

    @Override
    public void setMaxTimeoutForRead(int maxTimeoutForRead) {
        myConnection.setMaxTimeoutForRead(maxTimeoutForRead);
    }

    @Override
    public void setTimeToWaitForMoreData(int timeToWaitForMoreData) {
        myConnection.setTimeToWaitForMoreData(timeToWaitForMoreData);
    }

    @Override
    public byte[] sendAndWaitForResponse(byte[] data, int timeToWaitForResponse, int timeInterval,
                                         String responseEndTag) throws ConnectionException {
        return myConnection.sendAndWaitForResponse(data, timeToWaitForResponse, timeInterval, responseEndTag);
    }

    @Override
    public void sendAndWaitForResponse(OutputStream request, InputStream response,
                                       int timeToWaitForResponse, int timeBetweenChecks, String responseEndTag) throws ConnectionException {
        myConnection.sendAndWaitForResponse(request, response, timeToWaitForResponse, timeBetweenChecks, responseEndTag);
    }

    @Override
    public byte[] sendAndWaitForValidResponse(byte[] dataToSend, int sleepDelay,
                                              int maxAttempts, ResponseValidator validator) throws ConnectionException {
        return myConnection.sendAndWaitForValidResponse(dataToSend, sleepDelay, maxAttempts, validator);
    }

    @Override
    public void sendAndWaitForValidResponse(OutputStream request, InputStream response,
                                            int sleepDelay, int maxAttempts, ResponseValidator validator) throws ConnectionException {
        myConnection.sendAndWaitForValidResponse(request, response, sleepDelay, maxAttempts, validator);
    }

    @Override
    public ConnectionReestablisher getConnectionReestablisher(long timeBetweenRetries)
            throws ConnectionException {
        return myConnection.getConnectionReestablisher(timeBetweenRetries);
    }
}
