package com.lansatra.console.aspect.storage;

import com.lansatra.common.util.Assertion;
import com.lansatra.common.util.Debug;
import com.lansatra.common.util.Print;
import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.AspectEvent;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.PreferencesKeys;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * A <code>RandomAccessFile</code> representation of an <code>Aspect</code>. Used 
 * from the <code>PersistingAspectStorage</code> class to simplify the (percieved) 
 * complexity of file reading/writing. 
 * 
 */
public class AspectFile {


    /**
     * Sentinel results of getFirstTimestamp and seekToTimestamp. TIMESTAMP_NO_DATA equals
     * Long.MIN_VALUE, the same value the timestamp caches use for "not known yet".
     */
    public static final long TIMESTAMP_NO_DATA = Long.MIN_VALUE;
    public static final long TIMESTAMP_BEFORE = -2;
    public static final long TIMESTAMP_AFTER = -4;
    
    /** The internal file reference. */
    private RandomAccessFile m_file;
    
    /** The <code>Aspect</code> associated with this file. */
	private Aspect			 m_associatedAspect;
	
	/** Boolean value signifying if the file is closed or not. */
	private boolean 		 m_isClosed = false;
	
	/** A reference to the last written <code>AspectEvent.</code> */
	private AspectEvent 	 m_lastWritten;
	
	/** The cached last timestamp. Invalid if <code>Long.MIN_VALUE.</code> */
	private long 			 m_lastTimestamp = Long.MIN_VALUE;
	
    /** The cached first timestamp. Invalid if <code>Long.MIN_VALUE.</code> */
	private long 			 m_firstTimestamp = Long.MIN_VALUE;
	
	/** Pointer to the last used index for reading */
	private long   			 m_readPointer = -1;
	
	/** Length to use when writing the timestamp. Set to <code>Long.SIZE / Byte.SIZE</code> */
	private static final int STAMP_LENGTH = Long.SIZE / Byte.SIZE;
	
    /** Length to use when writing the data. Defaults to STAMP_LENGTH. */
	private int m_dataLength = STAMP_LENGTH;

	

    /** Length to use when writing each "single" instance. Equal to STAMP_LENGTH + m_dataLength. */
	private int m_recordLength = STAMP_LENGTH + m_dataLength;

    /** The length of the header section which contains all meta data (e.g. aspect name, last timestamp, etc). */
	private static final int HEADER_SIZE = 128;
	
	/** The offset to use to get the name. */
	private static final int OFFSET_NAME_ID = 0;
	/** The offset to use to get the data. */
	private static final int OFFSET_DATA = HEADER_SIZE;
	/** The offset to use to get the start timestamp. */
	private static final int OFFSET_START_STAMP = HEADER_SIZE;
	/** The offset to use to get the first data instance. */
	private static final int OFFSET_START_DATA = OFFSET_START_STAMP + STAMP_LENGTH;
	/** The length of the name string. */
	private static final int NAME_LENGTH = HEADER_SIZE - STAMP_LENGTH; 
	
	/** Contains a timestamp, and the associated index. */
	static class TimestampIndex {
		/**
		 * m_index is a byte offset into the file, not a record count. seekToTimestamp keeps it on
		 * record boundaries counted from OFFSET_START_STAMP.
		 */
		private long m_timestamp;
		private long m_index;

		/**
		 * Constructs a new <code>TimestampIndex</code>.
		 * 
		 * @param timestamp the timestamp
		 * @param index     the index at which the timestamp occured
		 */
		public TimestampIndex(long timestamp, long index) {
			setTimestamp(timestamp);
			setIndex(index);
		}
				
		/**
		 * Returns the index of this <code>TimestampIndex</code>. 
		 * 
		 * @return the index
		 */
		public long getIndex() {
			return m_index;
		}
		
		/**
		 * Sets the index this <code>TimestampIndex</code>. 
		 * 
		 * @param index the index to set
		 */
		public void setIndex(long index) {
			m_index = index;
		}
			
		/**
		 * Returns the timestamp of this <code>TimestampIndex</code>. 
		 * 
		 * @return the timestamp
		 */
		public long getTimestamp() {
			return m_timestamp;
		}
		
		/**
		 * Sets the timestamp this <code>TimestampIndex</code>. 
		 * 
		 * @param timestamp the timestamp to set
		 */
		public void setTimestamp(long timestamp) {
			m_timestamp = timestamp;
		}
		
		public String toString() {
			return new StringBuffer()
				.append(this.m_index).append("@").append(this.m_timestamp)
				.toString();
		}
	}

	/** File suffix for printing and storage. */
	public static final String FILENAME_EXTENSION = ".data";
	



	/**
	 * Constructs a new <code>AspectFile</code> based on the file in the 
	 * persistence directory, or creates it if it does not exist.
	 * 
	 * It is important to know that this class does not care whether a file 
	 * matches the Aspect updatePeriod. That is up to the caller to handle.
	 * 
	 * @param aspect the <code>Aspect</code> to associate the file with
	 * @throws IOException if there are problems creating the file 
	 */
    public AspectFile(Aspect aspect) throws IOException {
		m_associatedAspect = aspect;
		// The record size follows the aspect's data class. If the data serializes to 8 bytes, each
		// record is 8 + 8 = 16 bytes. Both lengths must be set before initializeHeader, which
		// relies on m_recordLength.
		m_dataLength = AspectSerializationToolkit.getByteSize(aspect.getDataClass());
		m_recordLength = STAMP_LENGTH + m_dataLength;
		// Mode "rw" creates the file if it does not exist yet.
		m_file = new RandomAccessFile(getFileName(aspect), "rw");
		
		try {
			initializeHeader();
		} catch (IOException e) {
			m_file.close();
			throw e;
		}
	}
    
    /**
     * Returns the file name for a AspectFile. 
     * 
     * @param aspect the aspect to get the filename for
     * @return the filename
     * @throws IOException if a problem is encountered in creating the path to the file
     */
    public static String getFileName(Aspect aspect) throws IOException {
        Assertion.assertTrue(aspect!=null);
		// Uses the same property and default as AspectStorageManager, so the files land inside the
		// directory it creates and clears.
		String directory = System.getProperty("com.lansatra.console.preferences.persistence_path", PreferencesKeys.DEFAULT_PERSISTENCE_PATH);
		
		ConnectorModel connectorModel = aspect.getConnectorModel();
		Assertion.assertNotNull(connectorModel, "ConnectorModel on aspect must not be null!");
		
        // One subdirectory per connector, named from its host and port.
        directory = new StringBuffer()
            .append(directory).append(File.separator).append(getConnectorBaseFileName(connectorModel))
            .toString();
		
		// create any needed directory structure
		File f = new File(directory);
		// mkdirs returns false for a directory that already exists, so isDirectory is tested
		// first. Only a failed creation throws.
		if (!f.isDirectory() && !f.mkdirs()) {
		    throw new IOException(
	                new StringBuffer()
	                    .append("Could not create path to aspect storage: ")
	                    .append(directory)
	                    .toString());
	    }
		
        // The file is named after the aspect class. Aspects of the same class on the same
        // connector therefore share one file.
        return new StringBuffer()
            .append(directory).append(File.separator).append(getAspectBaseFileName(aspect)).append(FILENAME_EXTENSION)
            .toString();
	}
	
	/** 
	 * Initializes the header with correct values. It reads all existing values, 
	 * or in case of a new file, creates and saves them. 
	 * 
	 * @throws IOException if there are problems accessing the file
	 */
	private synchronized void initializeHeader() throws IOException {
		// Layout: bytes 0-119 hold the name and 120-127 the last timestamp. Records start at 128,
		// each an 8-byte timestamp followed by m_dataLength bytes of data. A file of header size
		// or less is treated as new, and its header is rewritten.
		if (m_file.length() <= HEADER_SIZE) {
			// a new file, write the clean header
			writePadded(getName(), OFFSET_NAME_ID, NAME_LENGTH);
			// Cuts or extends the file to exactly the header, so the first record is appended at
			// offset 128.
			m_file.setLength(HEADER_SIZE);
			m_readPointer = OFFSET_START_STAMP;
		} else  {
			// read the header values, and validate the file
			m_readPointer = NAME_LENGTH; // skip name
			m_lastTimestamp = readLong();
			m_firstTimestamp = readLong();	
			validateFile();
			// After validation the read pointer sits on the last whole record.
			m_readPointer = m_file.length() - m_recordLength;
		}	
	}
	
	/**
	 * Truncates a string to length, or pads with null characters. Writes the
	 * resulting <code>String</code> to the file at the given offset.
	 * 
	 * @param string to string to write
	 * @param offset the offset to use
	 * @param length the exact length
	 * @throws IOException if there are problems accessing the file
	 */
	private synchronized void writePadded(String string, int offset, int length) throws IOException {
		
		String cropped = string.substring(0, string.length() >= length ? length : string.length());
		
		m_file.seek(offset);
		m_file.writeBytes(cropped);
		
		if (cropped.length() < length) {
			byte[] padding = new byte[length - cropped.length()];	
			m_file.write(padding); 
		}
	}
	
	/**
	 * Writes the value to the current disk location, and increases the
	 * file pointer.
	 *  
	 * @param value the value to write
	 * @throws IOException if there are problems accessing the file
	 */
	private synchronized void writeDouble(double value) throws IOException {
		m_file.writeDouble(value);
	}
	
	/**
	 * Writes the value to the current disk location, and increses the
	 * file pointer.
	 *  
	 * @param value the value to write
	 * @throws IOException if there are problems accessing the file
	 */
	private synchronized void writeLong(long value) throws IOException {
		m_file.writeLong(value);
	}
	
	/**
	 * Writes the listed bytes to the disk location. 
	 * 
	 * @param bytes the byte array to write
	 * @throws IOException if there are problems accesing the file
	 */
	private synchronized void writeBytes(byte[] bytes) throws IOException {
		m_file.write(bytes);
	}
	
	/**
	 * Reads the next <code>long</code> from the file. Advances the read pointer.
	 *  
	 * @return the next long value
	 * @throws IOException if there are problems reading from the file
	 */
	private synchronized long readLong() throws IOException {
		// Writes and other reads share the RandomAccessFile position. The logical read position
		// therefore lives in m_readPointer and is re-applied here only when the two differ.
		if (m_file.getFilePointer() != m_readPointer) {
			m_file.seek(m_readPointer);
		}
		// The pointer advances before the read, so it has moved 8 bytes even if readLong throws.
		m_readPointer += STAMP_LENGTH;
		return m_file.readLong();
	}
	
	/**
	 * Reads the next <code>double</code> from the file. Advances the read pointer.
	 *  
	 * @return the next double value
	 * @throws IOException if there are problems reading from the file
	 */
	private synchronized double readDouble() throws IOException {
		if (m_file.getFilePointer() != m_readPointer) {
			m_file.seek(m_readPointer);
		}
		m_readPointer += Double.SIZE / Byte.SIZE;
		return m_file.readDouble();
	}
	
	/**
	 * Reads <code>size</code> bytes from the current disk location, and 
	 * advances the read pointer by <code>size</code>. 
	 * 
	 * @param size the amount of bytes to read
	 * @return the resulting byte array
	 * @throws IOException if there are problems accesing the file
	 */
	private synchronized byte[] readBytes(int size) throws IOException {
		byte[] result = new byte[size];
		if (m_file.getFilePointer() != m_readPointer) {
			m_file.seek(m_readPointer);
		}
		
		m_readPointer += result.length;
			
		m_file.readFully(result);
		
		return result;
	}
	
	/**
	 * Appends a single aspect value at the end of the file. Does not update
	 * the read pointer.
	 * 
	 * @param aspectEvent the <code>AspectEvent</code> to write
	 * @throws IOException if there are problems accesing the file
	 */
	public synchronized void writeAspectEvent(AspectEvent aspectEvent) throws IOException {
		if (isClosed()) {
			// aspect is closed. 
			// Don't try to write
			return;
		}
		
		// Reads may have left the file position anywhere, but records are only ever appended at
		// the end. m_readPointer is left alone, so a reader's position survives the write.
		long oldFp = m_file.length() == m_file.getFilePointer() ? -1 : m_file.getFilePointer();
		if (oldFp != -1) {
			// not at the end, seek to the end of the file
			m_file.seek(m_file.length());
		}
		// Only the in-memory last timestamp changes here. The header slot is written by close.
		m_lastTimestamp = aspectEvent.getTimestamp();
		writeLong(m_lastTimestamp);
		writeBytes(AspectSerializationToolkit.serializeToByteArray(aspectEvent.getValue(), m_associatedAspect.getDataClass()));
		
		// cache the written value
		m_lastWritten = aspectEvent;
	}
	
	/**
	 * The backend reading method for all other read methods. Reads at the current location, returns the event, and 
	 * increases the internal pointers.
	 * 
	 * @return the aspect event at the first location of the read pointer
	 * @throws IOException if there are problems reading from the file
	 */
	public synchronized AspectEvent readAspectEvent() throws IOException {
		// A record is read as a timestamp followed by exactly getByteSize bytes of data, so the
		// read pointer must sit on a record boundary.
		long timestamp = readLong();
		
		Object value = AspectSerializationToolkit.deserializeFromByteArray(readBytes(AspectSerializationToolkit.getByteSize(m_associatedAspect.getDataClass())), m_associatedAspect.getDataClass());
		
		return new AspectEvent(m_associatedAspect, timestamp, value);
	}
	
	/**
	 * Returns the name of the file, which is also the class name of the associated aspect
	 * 
	 * @return the class name
	 */
	public String getName() {
		// The class name, so it is identical for every instance of one aspect class.
		return m_associatedAspect.getClass().getName();
	}
	
	/**
	 * Closes the <code>AspectFile</code>, and writes the last timestamp.
	 */
	public synchronized void close() {
		try {
			// write the last timestamp
			if (this.getLastWritten() != null) {
				m_file.seek(HEADER_SIZE - STAMP_LENGTH);
				writeLong(this.getLastWritten().getTimestamp());
			}
			m_file.close();
		} catch (IOException e) {
			// doesn't matter because we are exiting, or the operation is moot anyway due to calling
			// a method on a closed resource.
		}
		// Set even when stamping or closing failed, so writeAspectEvent does nothing from here on.
		m_isClosed = true;
	}
	
	/**
	 * Returns the boolean value indicating if the file is closed or not.
	 * 
	 * @return the closed value
	 */
	public synchronized boolean isClosed() {
		return m_isClosed;
	}

	/**
	 * Gets the last <code>AspectEvent</code> written withing the latest save period. Can 
	 * be used to add to a map, or chart. 
	 * 
	 * @return the last written <code>AspectEvent</code>
	 */
	public synchronized AspectEvent getLastWritten() {
		return m_lastWritten;
	}
	
	/**
	 * Returns the first timestamp recorded in the file.
     * NB: As this requires file I/O, consider using caching.
     * 
	 * @return the first timestamp. <code>TIMESTAMP_NO_DATA</code> if the file does not contain any data.
	 * @throws IOException if there are problems reading from the file
	 */
	public long getFirstTimestamp() throws IOException {
	    // Cached after the first successful read. A file without records is not cached, so it is
	    // checked again on every call.
	    if (m_firstTimestamp!=Long.MIN_VALUE) {
	        // If we have a cached value, return it.
	        return m_firstTimestamp;
	    }
	    synchronized(this) {
	        long savedPosition = m_file.getFilePointer();
	        long savedReadPointer = m_readPointer;
    		// Only the header is present, with no records yet.
    		if (m_file.length() <= OFFSET_START_STAMP) {
    			return TIMESTAMP_NO_DATA;
    		}
    		// The first record's timestamp sits at OFFSET_START_STAMP (128).
    		seekToStart();
    		m_firstTimestamp = readLong();
    		m_readPointer = savedReadPointer;
    		m_file.seek(savedPosition);
	    }
		return m_firstTimestamp;
	}
	
	/**
	 * Returns the last timestamp. First check the in-memory presentation, then
	 * the on-disk representation. Only looks to disk for the non-cached last timestamp. 
	 * 
	 * @return the last timestamp, or <code>Long.MIN_VALUE</code> if it could not be found
	 */
	public synchronized long getLastTimestamp() {
		// Lookup order: the event written this session, then the cached header value, then the
		// last record on disk.
		if (getLastWritten() != null) {
			return getLastWritten().getTimestamp();
		}
		if (m_lastTimestamp != Long.MIN_VALUE) {
			return m_lastTimestamp;
		}
		try {
			// Needs at least one whole record after the header, e.g. 128 + 16 = 144 bytes for
			// 16-byte records.
			if (m_file.length() >= (OFFSET_START_STAMP+m_recordLength)) {
				long nextToLastPosition = m_file.length() - m_recordLength;
				// Restored afterwards, so the caller's read position is unchanged.
				long savedPosition = m_readPointer;
				m_readPointer = nextToLastPosition;
				m_lastTimestamp = readLong();
				m_readPointer = savedPosition;
			}
		} catch (IOException e) {
            Print.warning("Problem in seeking to last timestamp in stored aspect data: " + m_file);
            Debug.exception(e);
			// do not set, or just return the last timestamp written
		}
		return m_lastTimestamp;
	}
	
	/**
	 * Moves the read pointer to the record with the given timestamp, or to the
	 * closest record before it, using a binary search.
	 * 
	 * @param timestamp the timestamp to seek to
	 * @return the timestamp found, <code>TIMESTAMP_BEFORE</code> or <code>TIMESTAMP_AFTER</code> if
	 *         the timestamp lies outside the stored data, or <code>Long.MIN_VALUE</code> if there is no data
	 * @throws IOException if there are problems reading from the file
	 */
	public synchronized long seekToTimestamp(long timestamp) throws IOException{
	    // If the data is very scattered this search is not very efficient, as we won't be able to
	    // find the requested AspectEvent outside of memory, but we will find the event before this one
	    // which means we will have to read records forward instead of just directly getting to the correct location.
	    
	    // Binary search
	    TimestampIndex begin =
	        new TimestampIndex(getFirstTimestamp(), OFFSET_START_STAMP);
		TimestampIndex end = null;
		TimestampIndex newGuess = null;
        try {
		
		    // end holds the byte offset of the last whole record.
		    end = new TimestampIndex(getLastTimestamp(), m_file.length() - m_recordLength);
		
		    // A negative span means the file holds no whole record.
		    if (end.getIndex() - begin.getIndex() < 0) {
			    seekToStart();
			    return Long.MIN_VALUE;
		    }
		
		    // The target is before the first record, so reading starts at the beginning.
		    if(timestamp < begin.getTimestamp()) {
			    seekToStart();
			    return TIMESTAMP_BEFORE;
		    }
		
		    if(timestamp > end.getTimestamp()) {
			    seekToLast();
			    return TIMESTAMP_AFTER;
		    }
		
		    // The loop keeps begin.timestamp < target <= end.timestamp, which relies on records
		    // being stored in ascending timestamp order. An exact hit on either bound returns at
		    // once.
		    do {
		        if (begin.getTimestamp() == timestamp) {
		            m_readPointer = begin.getIndex();
	                return begin.getTimestamp();
	            }
		        if(end.getTimestamp() == timestamp) {
		            m_readPointer = end.getIndex();
	                return end.getTimestamp();
	            }
		      
			    // Half the span, rounded down to a whole record. With 16-byte records, begin at
			    // 128 and end at 208 give a span of 80 and a half of 40, so the guess is 128 + 32
			    // = 160.
			    long distance = (end.getIndex() - begin.getIndex()) / 2;
			    // Less than one record between them means begin and end are adjacent, so begin is
			    // the last record before the target.
			    if(distance < m_recordLength) {
				    // difference is less than the length of a record. 
				    // The pointer at begin and return that
			        // This is a bit weird, since we didn't really find the correct timestamp, but it is good enough.
	                m_readPointer = begin.getIndex();
	                return begin.getTimestamp();
			    }
			    long newGuessIndex = begin.getIndex() + (distance - (distance % m_recordLength));
	            m_readPointer = newGuessIndex;
			    // readLong advances m_readPointer past the stamp; it is reset from a
			    // TimestampIndex before any return.
			    newGuess = new TimestampIndex(readLong(), newGuessIndex);
			    if(timestamp <= newGuess.getTimestamp()) {
				    end = newGuess;
			    } else {
				    begin = newGuess;
			    }			    
		    } while (begin != end);
		    m_readPointer = newGuess.getIndex();
        } catch (IOException e) {
            // If there is an io exception we always return the beginning.
            return Long.MIN_VALUE;
        }
        return newGuess.getTimestamp();
	}
    
    /** Seeks to the last data in the file. 
     * 
     * @return <code>true</code> if there is any data in the file, <code>false</code> otherwise
     * @throws IOException if there are problems seeking in the file
     */
    public synchronized boolean seekToLast() throws IOException{
        long length = m_file.length();
        // With no records the pointer is set to the file length, so readAspectEvents finds nothing
        // to read.
        if(length <= OFFSET_START_STAMP) {
            m_readPointer = length;
            return false;
        } else {
            m_readPointer = m_file.length() - m_recordLength;
            return true;
        }
    }
	
    /**
     * Deletes the data file.
     * 
     * @throws IOException if there are problems deleting the file
     */
    public synchronized void killAspectFile() throws IOException {
        // Closed first, so the header stamp is written and the handle released before the file is
        // deleted.
        if (!m_isClosed) {
            close();
        }
        File f = new File(getFileName(m_associatedAspect));
        f.delete();
    }
    
    /**
     * Sets the internal read pointer to the first Aspect Event in the file. 
     */
    public synchronized void seekToStart(){
        m_readPointer = OFFSET_START_STAMP;
    }
    
    /**
     * Returns the number of records in the file.    
     * @return the number of records.
     * @throws IOException if there are problems reading the file.
     */
    public synchronized long getNumberOfRecords() throws IOException {
        // Partial trailing bytes are dropped by integer division: 128 + 50 bytes with 16-byte
        // records gives 3.
        return (m_file.length() - OFFSET_START_STAMP) / m_recordLength;
    }
    
    /**
     * Reads all AspectEvents from the current file pointer's location.
     * 
     * @return the <code>List</code> of AspectEvent.
     * @throws IOException if there are problems reading the file.
     */
    public synchronized ArrayList readAspectEvents() throws IOException {
        long readSize = -1;
        // Counts whole records from the read pointer to the end. The pointer is not reset, so
        // reading starts wherever the last seek or read left it.
        readSize = (m_file.length() - m_readPointer) / m_recordLength;
            
        ArrayList result = new ArrayList((int)(readSize + 1));
        if (readSize <= 0) {
            return result;
        }
        for (int i = 0; i < readSize; ++i) {
            result.add(readAspectEvent());
        }
        return result;
    }
    
    /**
     * Reads all AspectEvents with timestamps &lt;= timestamp 
     * from the current file pointer's location.
     * 
     * @param timestamp the maximum timestamp to fetch.
     * @return the <code>List</code> of AspectEvent.
     * @throws IOException if there are problems reading the file.
     */
    public synchronized ArrayList readAspectEvents(long timestamp) throws IOException {
        long readSize = -1;
        readSize = (m_file.length() - m_readPointer) / m_recordLength;
            
        ArrayList result = new ArrayList((int)(readSize + 1));
        if (readSize <= 0) {
            return result;
        }
        for (int i = 0; i < readSize; ++i) {
            AspectEvent lastVal = readAspectEvent();
            // The first later event ends the read. Order is assumed to be ascending. That event is
            // consumed from the file but not returned.
            if (lastVal.getTimestamp() > timestamp) {
                break;
            }
            result.add(lastVal);
        }
        return result;
    }
    
    /**
     * Reads all AspectEvents from the current file pointer's location.
     * 
     * @param startTime timestamp to start reading at.
     * @param stopTime the maximum timestamp to fetch.
     * 
     * @return the <code>List</code> of AspectEvent.
     * @throws IOException if there are problems reading the file.
     */
    public synchronized ArrayList readAspectEvents(
            long startTime, long stopTime) throws IOException {
        // Leaves the read pointer on the matching record, or on the record before startTime.
        long timestamp = seekToTimestamp(startTime);
        if (timestamp == TIMESTAMP_AFTER || timestamp == Long.MIN_VALUE) {
            // timestamp after data or no data.
            return new ArrayList(1);
        }
        
        // The search stopped on a record before startTime, so that record is read past. Before
        // the data it stopped on the first record, which is kept.
        if (timestamp != startTime && timestamp != TIMESTAMP_BEFORE) {
            // skip one value (the search stopped at the record before startTime)
            readAspectEvent();
        }
        return readAspectEvents(stopTime);
    }
    
	/**
	 * Gets the base name for the files that belong to the connector defined by the 
	 * ConnectorModel given. It uses the host name and port to create the name. The 
	 * endresult is a string like <code>localhost_22336</code>
	 * 
	 * @param connectorModel the <code>ConnectorModel</code> to use
	 * @return the base filename
	 */
	private static String getConnectorBaseFileName(ConnectorModel connectorModel) {
		String hostName = connectorModel.getServerName();
		
		StringBuffer buffer = new StringBuffer(hostName.trim());
		
		for (int i = 0; i<buffer.length(); i++) {
			if (":/\\.?*()[]{}$".indexOf(buffer.charAt(i)) != -1) { // "dirty", but elegant
				buffer.setCharAt(i, '_');
			}
		}
		
		buffer.append("_");
		
		buffer.append(connectorModel.getPort());
		
		return buffer.toString();
	}
    
    /**
	 * Gets the aspect base name for the files that belong to the aspect.
     * 
     * @param aspect the <code>Aspect</code> to use
     * 
     * @return the base filename
     */
    private static String getAspectBaseFileName(Aspect aspect)  {
        String className = aspect.getClass().getName();
        return className; 
    }
    
    /**
     * Makes sure the file is truncated only to whole values.
     * 
     * @throws IOException if there are problems accessing the file
     */
	private synchronized void validateFile() throws IOException {
	    // 0. The file is not corrupted
	    // 1. Last timestamp is more recent than first timestamp.
	    // 2. Are able to seek last
	    // 3. Are able to read first timestamp.
	    // 4. Last timestamp is not negative
	    if (m_lastTimestamp < 0 
	            || m_lastTimestamp < m_firstTimestamp) {
	        // Cache is invalid!
	        // Read last from disk.
	        seekToLast();
	     
	        // The header stamp is negative or earlier than the first timestamp, so the last record
	        // on disk is used instead.
	        m_lastTimestamp = readLong();
	        
	        // Leaves the read pointer at the start. initializeHeader moves it to the last record
	        // afterwards.
	        seekToStart();
	        
	        // Ugly, but sufficient check...
            if (m_firstTimestamp > m_lastTimestamp) {
                // Corrupt file, close and delete it.
                close();
                // The file is already closed at this point, so killAspectFile only deletes it.
                killAspectFile();
            
                // Thrown so the constructor fails and no AspectFile exists for the deleted file.
                throw new IOException("A file was not closed correctly last time the " +
                        "ManagementConsole was shut down. Some persisted data is corrupted and has been deleted.");
            }
	    }
		
		long totalRecordLength = m_file.length() - OFFSET_START_STAMP;
		// A remainder means the last record was only partly written.
		if (totalRecordLength % (m_recordLength) != 0) {
			// The file is truncated to whole records: 128 + 50 bytes with 16-byte records is cut
			// to 176, dropping 2 bytes.
			ConsoleModel.getInstance().getExceptionHandler().handleException(
			        this, new Exception("A file was not closed correctly last " +
					"time. Will truncate the  file to keep data integrity."));
			// truncate the file to a record len * longer number
			m_file.setLength(OFFSET_START_STAMP+(m_recordLength*(totalRecordLength/m_recordLength)));
		}

	}

	
}
