/*
 * Builds update-server request URLs for the free or pro edition and hands them to the inherited
 * asynchronous authenticated GET, which reports to the caller's listener.
 */
package com.bratevia.updater;

public class PackageServerJob extends ServerJob {
    public static final int VERSION_FREE = 0;
    public static final int VERSION_PRO = 1;
    public PackageServerJob(String user, String pass, String address) {
        super(user, pass, address);
    }
    public void getInfo(int version, final ServerJobListener listener) {
        // Any version value other than VERSION_PRO selects the free type, not only VERSION_FREE.
        String type = (version == VERSION_PRO ?
                "pro" :
                "free"
        );
        get(address + "?op=i&type=" + type, listener);
    }
    public void getPackage(int version, int num, final ServerJobListener listener) {
        String type = (version==VERSION_PRO ?
                "pro" :
                "free"
        );
        // For example, num 3 with VERSION_PRO gives pack_3_pro.zip, which becomes the op query
        // value.
        String fileName = "pack_" + num + "_" + type + ".zip";
        getPackage(fileName, listener);
    }
    public void getPackage(String filename, final ServerJobListener listener) {
        get(address + "?op=" + filename, listener);
    }
}
