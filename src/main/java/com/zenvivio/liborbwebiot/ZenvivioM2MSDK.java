/*
 * Keeps a single shared client object that chooses a rendezvous host by region, resolves that host
 * to a list of addresses and hands out one address at random. setRegion or setRDZDomain select the
 * region in static state. setupDonameAddress fills the address list for that region through
 * resolveHost, and getIP then draws from it. Each lookup runs on a DNSLookupThread, which is
 * either waited on for a bounded time or finished by a callback that stores the list and starts a
 * ping. initConfig separately prepares a writable folder for connection configuration and a
 * certificate file inside it.
 */
package com.zenvivio.liborbwebiot;

import android.content.Context;
import android.util.Log;

import com.zenvivio.Log.LogObject;
import com.zenvivio.Log.PingTool;
import com.zenvivio.m2m.DNSLookupThread;
import com.zenvivio.m2m.ORBConnectObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.security.cert.X509Certificate;

public class ZenvivioM2MSDK {

    public static final int RDZ_TYPE_WW = 0;
    public static final int RDZ_TYPE_CN = 1;
    public static final int RDZ_TYPE_CUST = 2;

    /**
     * Resolved address lists, one per region. They are volatile because the asynchronous lookup
     * callback writes them from another thread.
     */
    private volatile String[] worldwideIPs = null;
    private volatile String[] cnIPs = null;
    private volatile String[] customIPs = null;

    private String worldwideIP = null;
    private String cnIP = null;
    private String customIP = null;
    private static ZenvivioM2MSDK instance = null;
    private static int region = 0;
    public static String RDZ_PATH_CUST;  //need be set

    private long qStartTime;
    private long qEndTime;
    /**
     * Static, so it holds the latest result of any lookup and serves as the fallback when a lookup
     * gives nothing.
     */
    private static volatile String[] lastResolvedIPs = null;
    private boolean asyncLookup = false;

    /**
     * Picks an initial address for whichever region is set when getInstance first builds the
     * object.
     */
    private ZenvivioM2MSDK(){
        if(region==RDZ_TYPE_CUST)
            customIP = pickRandomAddress(customIPs);
        else if(region==RDZ_TYPE_CN)
            cnIP = pickRandomAddress(cnIPs);
        else
            worldwideIP = pickRandomAddress(worldwideIPs);
    }

    /**
     * With asyncLookup set, this returns at once with the previous result (null on the first
     * call), and the callback stores the new list later. Otherwise it blocks on the lookup thread.
     */
    private String[] resolveHost(String ip)  {
        qStartTime = System.currentTimeMillis();
        if(asyncLookup){

            DNSLookupThread t = new DNSLookupThread(ip, new DNSLookupThread.quaryCB() {
                @Override
                public void onDone(List<String> ips) {
                    qEndTime = System.currentTimeMillis();
                    LogObject.L("query done  used time " + (qEndTime - qStartTime) + "ms.");
                    if (ips != null) {
                        String[] arrIp = new String[ips.size()];
                        for (int i = 0; i < ips.size(); i++) {
                            arrIp[i] = ips.get(i);
                            LogObject.L("-> " + ips.get(i));
                        }
                        // Locks the instance, which is the same monitor setupDonameAddress holds,
                        // so the callback cannot store a list while setup is assigning one.
                        synchronized (ZenvivioM2MSDK.this) {
                            lastResolvedIPs = arrIp;
                            if (region == RDZ_TYPE_CUST)
                                customIPs = arrIp;
                            else if (region == RDZ_TYPE_CN)
                                cnIPs = arrIp;
                            else
                                worldwideIPs = arrIp;
                        }

                        //start ping server for testing network
                        String ip = getIP();
                        // Draws an address from the list just stored and pings it to test the
                        // network.
                        PingTool.getInstance().StartPingWithAddress(ip);
                    }
                }
            });
            t.start();
        }else {
            DNSLookupThread t = new DNSLookupThread(ip);
            t.start();
            // Waits up to 30 seconds when there is no earlier result, but only 300 ms when an
            // earlier result can serve as fallback. If getIPs then gives null, the earlier result
            // is returned below.
            try {
                if (lastResolvedIPs == null)
                    t.join(30000);
                else
                    t.join(300);

            } catch (InterruptedException e) {
            }
            qEndTime = System.currentTimeMillis();
            LogObject.L("query " + ip + " used time " + (qEndTime - qStartTime) + "ms.");
            List<String> ips = t.getIPs();
            if (ips != null) {
                String[] arrIp = new String[ips.size()];
                for (int i = 0; i < ips.size(); i++) {
                    arrIp[i] = ips.get(i);
                    LogObject.L("-> " + ips.get(i));
                }
                lastResolvedIPs = arrIp;
                return arrIp;
            }
        }
        return lastResolvedIPs;
    }

    /**
     * Math.random is in [0,1), so the index runs from 0 to length-1. For example, with 3 addresses
     * a draw of 0.7 gives 2.1, which truncates to index 2. Null or empty input gives null.
     */
    private String pickRandomAddress(String[] addrs){
        if(addrs==null) return null;
        int l = addrs.length;
        if(l==0) return null;
        return addrs[(int)(Math.random()*l)];
    }

    /**
     * Resolves only when the current region's list is null or empty, so repeated calls reuse the
     * cached list. In async mode the list stored here is whatever resolveHost returned at once,
     * and the callback replaces it later.
     */
    public synchronized void setupDonameAddress(Boolean async){
        asyncLookup = async;
        if(region==RDZ_TYPE_CUST){
            if(customIPs==null || customIPs.length==0)
                customIPs = resolveHost(RDZ_PATH_CUST);
        }
        else if(region==RDZ_TYPE_CN){
            if(cnIPs==null || cnIPs.length==0)
                cnIPs = resolveHost("rdz.m2m-service-cn.example");
        }
        else{
            if(worldwideIPs==null || worldwideIPs.length==0)
                worldwideIPs = resolveHost("rdz.m2m-service.example");
        }
    }

    public void changeIP(){

    }

    public static ZenvivioM2MSDK getInstance(){
        if(instance ==null){
            instance = new ZenvivioM2MSDK();
        }
        return instance;
    }

    /**
     * Selects the custom region with the given host. This affects later setupDonameAddress,
     * getHost and getIP calls.
     */
    public static void setRDZDomain(String domain){
        region = RDZ_TYPE_CUST;
        RDZ_PATH_CUST = domain;
    }

    public static void setRegion(int r){
        region = r;
    }

    public String getHost(){
        if(region==RDZ_TYPE_CUST)
            return RDZ_PATH_CUST;
        else if(region==RDZ_TYPE_CN)
            return "rdz.m2m-service-cn.example";
        else
            return "rdz.m2m-service.example";
    }

    /**
     * Draws a fresh random address on every call, so successive calls may differ. It returns null
     * while the region's list is unresolved.
     */
    public String getIP(){
        if(region==RDZ_TYPE_CUST) {
            customIP = pickRandomAddress(customIPs);
            return customIP;
        }
        else if(region==RDZ_TYPE_CN) {
            cnIP = pickRandomAddress(cnIPs);
            return cnIP;
        }
        else {
            worldwideIP = pickRandomAddress(worldwideIPs);
            return worldwideIP;
        }
    }

    /**
     * Tries the app files folder, then the cache folder. It uses the first one that is writable
     * and stops after it.
     */
    public void initConfig(Context context){
        List<File> paths = new ArrayList<File>();
        paths.add(context.getFilesDir());
        paths.add(context.getCacheDir());
        for (File f : paths){
            String mfiles = f.getPath() + "/";
            File fMfiles = new File(mfiles);
            if(!fMfiles.exists()) {
                if (ORBConnectObject.LogOut)
                    Log.e("M2MSDK", "Cache folder is not exist. Create it! "+mfiles);
                if(!fMfiles.mkdirs() && ORBConnectObject.LogOut)
                    Log.e("M2MSDK", "Cache folder is not exist. do not create it! "+mfiles);
            }

            if(fMfiles.canWrite()) {
                // Fallback value, replaced by the certificate's expiry time when the certificate
                // parses.
                long time = Long.parseLong("2147471999000");
                if (ORBConnectObject.LogOut)
                    Log.i("M2MSDK", "setup " + mfiles );
                ORBConnectionManager.setConfigPath(mfiles);

                String cert = f.getPath() + "/cert.pem";
                File fCert = new File(cert);
                // The bundled certificate is copied only when no file exists yet, so an existing
                // file is kept as it is.
                if(!fCert.exists()) {
                    // copy the bundled certificate into the config folder
                    InputStream ins = null;
                    FileOutputStream out = null;
                    try {
                        ins = context.getResources().openRawResource(R.raw.m2m_cert);
                        out = new FileOutputStream(cert, false);
                        int cnt;
                        byte[] buff = new byte[4096];
                        while((cnt=ins.read(buff))!=-1){
                            out.write(buff, 0, cnt);
                        }
                        ins.close();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try { if (ins != null) ins.close(); } catch (Exception ignored) {}
                        try { if (out != null) out.close(); } catch (Exception ignored) {}
                    }
                }

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(cert);
                    // Reads the file as an X.509 certificate through the javax.security.cert API.
                    // On any failure the stack trace is printed and the fallback time is kept.
                    X509Certificate cCert = X509Certificate.getInstance(fis);
                    time = cCert.getNotAfter().getTime();
                    fis.close();
                    if (ORBConnectObject.LogOut) Log.i("M2MSDK", "CA date "+ time);
                }catch (Exception e){
                    e.printStackTrace();
                } finally {
                    try { if (fis != null) fis.close(); } catch (Exception ignored) {}
                }

                break;
            }
        }

    }

    /**
     * Clears the chosen addresses and resets the region to worldwide. The resolved lists and the
     * custom host remain, so a later setup for the same region skips the lookup.
     */
    public void releaseSDK(){
        worldwideIP=null;
        cnIP=null;
        customIP=null;
        region = RDZ_TYPE_WW;

    }

}
