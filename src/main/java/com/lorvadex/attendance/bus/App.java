/*
 * Application subclass that keeps the process-wide Application and Context in static fields, so
 * static helpers can load resources and read the version code without a Context argument. onCreate
 * stores these fields first, then installs the uncaught exception handler, starts the Mint
 * crash-reporting session and requests a security provider update. onTerminate stops and disposes
 * of the application state machine, if there is one, and closes the Mint session.
 */
package com.lorvadex.attendance.bus;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.security.ProviderInstaller;
import com.lorvadex.attendance.bus.common.logging.LogTypes;
import com.lorvadex.attendance.bus.common.logging.LogUtility;
import com.lorvadex.attendance.bus.state_machines.ApplicationStateMachine;
import com.lorvadex.device.DeviceCommon;
import com.splunk.mint.Mint;

public class App extends Application 
{
    public static final String APPLICATION_ID = "YOUR_APPLICATION_ID";
    public static final int BUS_V2_STARTING_VERSION_CODE = 47;
    public static final String TAG = "Application";
    
    /**
     * Set in initialize. getContext refills it from _instance when it is null, but the resource
     * helpers below read this field directly, so they need onCreate to have run first.
     */
    protected static Context _context;
    protected static Application _instance;
    /**
     * -1 means not yet read; getVersionCode caches the first successful lookup here.
     */
    protected static int _versionCode = -1;
    
    @Override
    public void onCreate() 
    {
        super.onCreate();
        
        initialize();
    }
    
    @Override
    public void onTerminate() 
    {
        LogUtility.log(
            LogTypes.Informational,
            TAG,
            "Terminating application..."
        );
            
        // The null check covers getInstance(false) returning no machine; terminateAsync is
        // requested before dispose releases it.
        ApplicationStateMachine applicationStateMachine = ApplicationStateMachine.getInstance(false);
            
        if (applicationStateMachine != null) 
        {
            applicationStateMachine.terminateAsync();
            applicationStateMachine.dispose();
        }
        
        Mint.closeSession(this);
        
        super.onTerminate();
    }
    
    public static Context getContext() 
    {    
        if (_context == null) 
        {
            _context = _instance.getApplicationContext();
        }
        
        return _context;
    }
    
    public static Application getInstance() 
    {
        return _instance;
    }
    
    public static int getResourceColor(int resourceId) 
    {
        return ContextCompat.getColor(_context, resourceId);
    }
    
    public static float getResourceDimension(int resourceId) 
    {
        return _context.getResources().getDimension(resourceId);
    }

    public static Drawable getResourceDrawable(int resourceId) 
    {
        return ContextCompat.getDrawable(_context, resourceId);
    }

    public static String getResourceString(int resourceId) 
    {
        return _context.getString(resourceId);
    }
    
    public static int getVersionCode() 
    {
        if (_versionCode != -1)
        {
            return _versionCode;
        }
        
        // On NameNotFoundException the method returns 0 without caching it, so _versionCode stays
        // -1 and the next call tries the lookup again.
        try
        {
            _versionCode = DeviceCommon.getVersionCode(getContext());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            LogUtility.logError(TAG, e);
            
            return 0;
        }
        
        return _versionCode;
    }
    
    private void initialize() 
    {
        // Both statics must be set before ErrorReporter.initialize, because that call reads
        // App.getContext() to find the files directory for its logs.
        _instance = this;
        _context = getApplicationContext();
        
        // Initialize the error reporter.
        ErrorReporter.getInstance().initialize();
        
        // Splunk Mint Crash Reporting.
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        
        // Upgrade the security provider.
        upgradeSecurityProvider();
    }
    
    private void upgradeSecurityProvider() 
    {
        try 
        {
            // The listener ignores both success and failure, so startup continues either way; an
            // exception thrown by the call itself is only printed.
            ProviderInstaller.installIfNeededAsync(
                this, 
                new ProviderInstaller.ProviderInstallListener() 
                {
                    @Override
                    public void onProviderInstalled() 
                    {
                        // Do nothing.
                    }

                    @Override
                    public void onProviderInstallFailed(int i, Intent intent) 
                    {
                        // Do nothing.
                    }
                }
            );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
