// Stand-in for the cocos2d-x plug-in host's user interface: the methods a user plug-in implements.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceUser {
    public void configDeveloperInfo(Hashtable<String, String> cpInfo);

    public void login();

    public void logout();

    public boolean isLogined();

    public String getSessionID();

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
