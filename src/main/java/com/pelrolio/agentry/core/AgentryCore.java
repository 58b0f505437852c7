package com.pelrolio.agentry.core;

/**
 * Entry points for starting and stopping Agentry core from a Java client.
 * <ul>
 * <li>Call { @link #initializeCore(Class, Class, Class, String, String, String, String, String) }
 * with the client's manager classes.</li>
 * <li>Call { @link #startCore() } to start core.</li>
 * <li>Call { @link #exitCore() } to stop core.</li>
 * </ul>
 */
public final class AgentryCore {

    /**
     * Initializes Agentry core with the client-specific manager classes.
     *
     * @param  clientOSManagerClass class with the client-specific OS manager to use
     * @param  clientAppManagerClass class with the client-specific app manager to use
     * @param  clientUIManagerClass class with the client-specific UI manager to use
     * @param resourcesDir directory that contains the resource files
     * @param dataDir directory where databases are located
     * @param assetsDir directory where client-based config data can be read
     * @param logDir directory where log files are written
     * @param configDataPath path to the config data file to use
     */
    public native static void initializeCore(
    	Class<? extends ClientOSManagerInterop> clientOSManagerClass, 
    	Class<? extends ClientAppManagerInterop> clientAppManagerClass, 
    	Class<? extends ClientUIManagerInterop> clientUIManagerClass,
        String resourcesDir, String dataDir, String assetsDir, String logDir,
        String configDataPath);
    
    /**
     * Starts Agentry core.
     */
    public native static void startCore();
    
    /**
     * Initiates core shutdown.
     */
    public native static void exitCore();
}
