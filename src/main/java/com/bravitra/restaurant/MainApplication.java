/*
 * Process-wide Application object that holds a single ServerData instance and the gDemo flag.
 */
package com.bravitra.restaurant;

import android.app.Application;

public class MainApplication extends Application {
    private ServerData serverData = new ServerData();
    public boolean gDemo = false;
    public MainApplication() {
    }

    public ServerData serverData() {return serverData;}

}
