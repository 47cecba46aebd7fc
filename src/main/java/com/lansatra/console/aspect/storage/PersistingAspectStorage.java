package com.lansatra.console.aspect.storage;

import com.lansatra.common.util.Assertion;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.CircularArray;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * A subclass of <code>AspectStorage</code> that persists data to disk. It is persisted using an 8-size (bytes) timestamp and the binary serialization 
 * of the actual value. 
 *  
 * <p/>
 * <code>getAspectEvents()</code> throughout the class will need to return both an internal
 * array list and the internal disk list. This can get very big if you call it on large data resources, since it will attempt to read
 * it all in one go.
 */
public class PersistingAspectStorage extends BufferingAspectStorage {
    /** The default number of elements to put in the array */
    private static final int DEFAULT_CACHE_SIZE = 100;
    /** The aspect file associated with the aspect instance given in <code>setAssociatedAspect.</code> */
    private AspectFile m_aspectFile;
    /** The aspect given in <code>setAssociatedAspect.</code> */
    private Aspect m_aspect;
    
    /**
     * Notifies the outer class when the array is full. 
     */
    private class CacheFullHandler implements CircularArray.CircularArrayFullCallback {
        
        /**
         * Callback used to flush the cache.
         * 
         * @see com.lansatra.console.util.CircularArray.CircularArrayFullCallback#onCircularArrayFull(com.lansatra.console.util.CircularArray)
         */
        public void onCircularArrayFull(CircularArray array) {
            // The callback is only ever registered on this storage's own cache.
            Assertion.assertTrue(array == PersistingAspectStorage.this.getCache());
            // A full buffer is written to disk in full, which empties it.
            PersistingAspectStorage.this.flushToDisk();
        }
    }
    
    /**
     * Construcs a new <code>PersistingAspectStorage</code> with a cache size of 100.
     */
    public PersistingAspectStorage() {
        this(DEFAULT_CACHE_SIZE);
    }
    
    /**
     * Construcs a new <code>PersistingAspectStorage</code>.
     * 
     * @param cacheSize the size of the in-memory array to use as a writing buffer
     */
    public PersistingAspectStorage(int cacheSize) {
        super(cacheSize);
        // Registered in the constructor, so any add can trigger a flush.
        getCache().setCallback(new CacheFullHandler());
    }
    
    /**
     * Returns all data stored on disk for this aspect, and all data held in the in-memory array. The data is 
     * simply clustered together, so a complete sort should be done by the caller.
     *  
     * @return the array of timestamped aspect values
     */
    public synchronized List getAllAspectEvents() {
        List result = new LinkedList();
        try {
            // No records on disk: only the buffered events are returned.
            if (getAspectFile().getNumberOfRecords() <= 0) {
                return super.getAllAspectEvents();
            }
            // The file is read from its first record to the end. Buffered events are
            // appended afterwards.
            getAspectFile().seekToStart();
            result = getAspectFile().readAspectEvents();
        } catch (IOException e) {
            ConsoleModel.getInstance().getExceptionHandler().handleException(this, e);
        }
        addArrayValues(result);
        return result;
    }
    
    /**
	 * Returns a <code>List</code> containing all events stored in this storage between from and to. A value is kept by method if:
	 * <p/>
	 * from &lt; event timestamp &lt; to
     * 
     * @param from the low timestamp boundary
     * @param to the high timestamp boundary
     * @return the array of AspectEvents
	 */
	public synchronized List getAspectEvents(long from, long to) {
        try {
            List result = getAspectFile().readAspectEvents(from, to);

            // File events come first and buffered ones after. Buffered events lie strictly between
            // from and to.
            addArrayValues(result, from, to);
            return result;
        } catch (IOException e) {
            handleException(e);
            return new LinkedList();
        }
	}
    
    /**
     * Sets all the instance members that are not set in the constructor and associates the storage 
     * with a specific aspect.
     * 
     * @param aspect the <code>Aspect</code> to associate
     */
    public void setAssociatedAspect(Aspect aspect) {
        super.setAssociatedAspect(aspect);
        // Kept for setUpFiles, so the file cannot be opened before this call.
        m_aspect = aspect;
    }
    
    /**
     * Returns the first value in the file. If there are no values in the file, 
     * the method returns the first one in the internal array. 
     * 
     * @return the first <code>AspectEvent</code>
     */
    public synchronized AspectEvent getFirstAspectEvent() {
        try {
            // Covers TIMESTAMP_NO_DATA (Long.MIN_VALUE). A first timestamp of zero or less also
            // falls back to the buffer.
            if (getAspectFile().getFirstTimestamp() <= 0) {
                return super.getFirstAspectEvent();
            }
            // Moves the file's read pointer back to the first record.
            getAspectFile().seekToStart();
            return getAspectFile().readAspectEvent();
        } catch (IOException e) {
            handleException(e);
            return null;
        }
    }
    
    /**
     * Returns the last <code>AspectEvent</code>. The internal memory array is checked first, then the 
     * last event written to the <code>AspectFile</code>, and finally the last record in the file.
     * 
     * @return the last <code>AspectEvent</code>, or <code>null</code> if there is none
     */
    public synchronized AspectEvent getLastAspectEvent() {
        // Buffered events are newer than anything on disk, because the buffer is only emptied by
        // writing it out in order.
        if (super.getCache().size() > 0) {
            return super.getLastAspectEvent();
        } else {
            AspectEvent lastWritten = getAspectFile().getLastWritten();
            if (lastWritten == null) {
                // We haven't written anything since the app was started: 
                // Get the last from the file.
                try {
                    // Leaves the read pointer on the last record, which is then read.
                    if (getAspectFile().seekToLast()) { 
                        return getAspectFile().readAspectEvent();
                    } else {
                        // No data in file!
                        return null;
                    }
                } catch (IOException e) {
                    handleException(e);
                    return null;
                }
            } else {
                // The last written event is cached: 
                // return it.
                return lastWritten;
            }
        }
    }
    
    /**
     * Returns open if the internal <code>AspectFile</code> is not closed. This method does not attempt to create the <code>AspectFile</code> 
     * for the associated aspect instance, just check if it has been set up.
     * 
     * @return <code>true</code> if the storage is open and the file has been set up
     * @see com.lansatra.console.aspect.AspectStorage#isOpen()
     */
    public boolean isOpen() {
        // Only checks for a file and never opens one.
        return super.isOpen() && m_aspectFile != null;
    }

    /**
     * Adds a new value to the in-memory array, and synchronizes the array with the <code>AspectFile</code> 
     * if the array is full. 
     * 
     * @see com.lansatra.console.aspect.AspectStorage#addAspectEvent(com.lansatra.console.aspect.AspectEvent)
     */
    public synchronized void addAspectEvent(AspectEvent event) {
        // Note that the array full callback is set in the constructor.
        super.addAspectEvent(event);
    }
    
    /**
     * Flushes in-memory values to disk, then closes the <code>AspectFile</code>.
     */
    public synchronized void closeAspectFile() {
        // Buffered events are written before the close, and the close stamps the last timestamp
        // into the header.
        flushToDisk();
        getAspectFile().close();
    }
    
    /**
     * Writes all values in the internal array to disk.
     */
    public synchronized void flushToDisk() {
        try {
            while (!getCache().isEmpty()) {
			
                // Written before removal, so an event whose write fails stays buffered. The loop
                // stops at the first failure.
                getAspectFile().writeAspectEvent((AspectEvent)getCache().get(0));
                getCache().removeFirst();
            }
        } catch (IOException e) {
            handleException(e);
        }
    }
    
    /**
     * Deletes the data file.
     * 
     * @throws IOException if there are problems deleting the file
     */
    public void killAspectFile() throws IOException {
        getAspectFile().killAspectFile();
    }
    
    /**
     * Gets the <code>AspectFile</code> to use with this storage, given the aspect associated through 
     * <code>setAssociatedAspect().</code> The file is then returned from the internal field <code>m_aspectFile.</code>
     * 
     * @return the associated aspect file. <code>null</code> if an exception occurs.
     */
    private AspectFile getAspectFile() {
        // Opens the file lazily and reopens it after a close, such as one from
        // closeOpenAspectFiles.
        if (m_aspectFile == null 
                || m_aspectFile.isClosed()) {
            setUpFiles();
        }
        return m_aspectFile;
    }
    
    /**
     * Sets up all file handles needed for this storage.
     */
    private void setUpFiles() {
        try {
            m_aspectFile = new AspectFile(m_aspect);
        } catch (IOException e) {
            // Could not create the file, invalid!
            handleException(e);
            // getAspectFile returns null when the file could not be opened.
            m_aspectFile = null;
        }
    }
    
    /**
     * Adds all values to the <code>List</code> given.
     * 
     * @param receiver the <code>List</code> to add to
     */
    private void addArrayValues(List receiver) {
        receiver.addAll(super.getAllAspectEvents());
    }
    
    /**
     * Adds all values that lie inbetween the timestamps to the <code>List</code> given.
     * 
     * @param receiver the <code>List</code> to add to
     * 
     * @param from the low timestamp boundary
     * @param to the high timestamp boundary
     */
    private void addArrayValues(List receiver, long from, long to) {
        receiver.addAll(super.getAspectEvents(from, to));
    }
    
    /**
     * Pipes the exceptions through the central <code>ExceptionHandler.</code>
     * 
     * @param t the <code>Throwable</code> to send to the handler 
     */
    private void handleException(Throwable t) {
        ConsoleModel.getInstance().getExceptionHandler().handleException(this, t);
    }

}
