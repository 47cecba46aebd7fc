package com.lansatra.console.aspect.storage;

import com.lansatra.console.aspect.Aspect;
import com.lansatra.console.aspect.impl.AspectFactory;
import com.lansatra.console.connection.ConnectorModel;
import com.lansatra.console.model.ConsoleModel;
import com.lansatra.console.util.PreferencesKeys;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;

/**
 * Holds utility functions to manage the whole persistence layer. 
 * 
 */
public final class AspectStorageManager {
	static {
		// Runs once when the class loads, so the persistence directory exists before any storage
		// is used.
		createPersistenceDirectory();
	}
	
	/**
	 * Loaded lazily by name through loadClass and shared by setPersistenceEnabled and
	 * getPersistenceEnabled.
	 */
	static Class persistingAspectStorageClass; // cache the aspect storage class!

	private AspectStorageManager() {
		// do not instansiate
	}
	
	/**
	 * Closes all aspect storages (i.e. their associated files) to 
	 * be able to manipulate the files directly.
	 */
	public static void closeOpenAspectFiles() {
        // All connections are disconnected first. Then every persisting storage flushes its buffer
        // and closes its file.
        ConsoleModel.getInstance().getBrowserModel().disconnectAll();
        
        
        
        Iterator i = ConsoleModel.getInstance().getBrowserModel().iterator();
		while (i.hasNext()) {
            
			ConnectorModel connectorModel = (ConnectorModel)i.next();
            Iterator aspectIterator = connectorModel.getAspects().iterator();
            while (aspectIterator.hasNext()) {
                Aspect aspect = (Aspect)aspectIterator.next();
                // Only persisting storages hold files; any other storage is skipped.
                if (aspect.getAspectStorage()!=null 
                        && aspect.getAspectStorage() instanceof PersistingAspectStorage) {
                    ((PersistingAspectStorage)aspect.getAspectStorage()).closeAspectFile();
                }
            }
		}
	}
	
	/**
	 * Closes all aspect files, and deletes them. Creates the persistence 
	 * directory if it has been deleted.
	 *  
	 * @throws FileNotFoundException if there are problems deleting the logs
	 */
	public static void clearAllAspectLogFiles() throws FileNotFoundException {
		// Buffers are flushed and files closed before anything is deleted.
		closeOpenAspectFiles();
		
		String persistenceDir = System.getProperty("com.lansatra.console.preferences.persistence_path", PreferencesKeys.DEFAULT_PERSISTENCE_PATH);
		
		File directory = new File(persistenceDir);
		
		// A missing directory is reported to the caller rather than silently ignored.
		if (directory.exists() && directory.isDirectory()) {
			recursiveFileDelete(directory);
			// recreate the persistence directory for later logs
			createPersistenceDirectory(); 
		} else {
			throw new FileNotFoundException("Could not clear logs. Have they already been cleared? (Directory does not exist: " + persistenceDir + ")");
		}
	}
	
	/**
	 * Deletes a directory (or file) recursively. Sanitary checks done. The method calls 
	 * itself recursively. 
	 * 
	 * @param directory the directory to delete
	 */
	private static void recursiveFileDelete(File directory) {
		// Children go before the directory itself, since File.delete removes only empty
		// directories.
		File[] files = directory.listFiles();
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				recursiveFileDelete(file);
			}
		}
		directory.delete();
	}
	
    
    /**
     * Creates the persistence directory defined by the 
     * <code>com.lansatra.console.preferences.persistence_path</code>
     * system property, falling back to the default persistence path 
     * if the property is not set.
     */
    public static void createPersistenceDirectory() {
        String directory = System.getProperty(
                "com.lansatra.console.preferences.persistence_path",
                PreferencesKeys.DEFAULT_PERSISTENCE_PATH);

        // Make sure the default directory exists...
        File f = new File(directory);
        if (!f.isDirectory()) {
            // mkdirs also creates any missing parent directories.
            f.mkdirs();
        }
    }

    /**
     * Turns persistence on or off for all instances of the given <code>Aspect</code> subclass. The setting 
     * applies to new aspects, and existing instances of the class get a new associated storage.
     * 
     * @param aspectClass the class to operate on (e.g. <code>StandardHeapAspect.class</code>)
     * @param enabled the value to set
     */
	public static void setPersistenceEnabled(Class aspectClass, boolean enabled) {
        // Change the associated storage class
        if (enabled) {
            // Aspects of this class created later get the persisting storage from the factory.
            AspectFactory.setSpecialStorage(aspectClass, persistingAspectStorageClass == null ? (persistingAspectStorageClass = loadClass("com.lansatra.console.aspect.storage.PersistingAspectStorage")) : persistingAspectStorageClass);
        } else {
            AspectFactory.removeSpecialStorage(aspectClass);
        }
        
		// Change the instances
        Iterator i = ConsoleModel.getInstance().getBrowserModel().iterator();
		while (i.hasNext()) {
			ConnectorModel connectorModel = (ConnectorModel)i.next();    
			// Instances that already exist on each connector are given a fresh storage from the
			// factory.
			Aspect thisAspect = connectorModel.getAspect(aspectClass);			
			if (thisAspect != null) {
				// Associate a new aspect storage with the instance.
				thisAspect.setAspectStorage(AspectFactory.createAssociatedAspectStorage(aspectClass));
			}
		}
	}
	
	/**
	 * Gets the persistence enabled setting for the class given.
     * 
     * @param aspectClass the <code>Aspect</code>.class to check.
     * @return the persistence enabled setting for the class given.
	 */
	public static boolean getPersistenceEnabled(Class aspectClass) {
		// Compares Class objects by identity. True only when the factory maps the class to
		// PersistingAspectStorage.
		return AspectFactory.getAssociatedAspectStorageClass(aspectClass) ==  (persistingAspectStorageClass == null ? (persistingAspectStorageClass = loadClass("com.lansatra.console.aspect.storage.PersistingAspectStorage")) : persistingAspectStorageClass);
	}

	/**
	 * Lazy loading of the storage classes.
     * 
     * @param clazz the classname to use
     * @return the <code>Class</code> loaded
	 */
	static Class loadClass(String clazz) {
		try {
			return Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			// Rethrown as an Error, so callers need not handle a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
