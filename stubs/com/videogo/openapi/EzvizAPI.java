// Stand-in for the EZVIZ camera cloud SDK (com.videogo.openapi.EzvizAPI): no cloud session to refresh.
package com.videogo.openapi;

public class EzvizAPI {
    private static final EzvizAPI instance = new EzvizAPI();

    public static EzvizAPI getInstance() {
        return instance;
    }

    public void refreshNetwork() {
    }
}
