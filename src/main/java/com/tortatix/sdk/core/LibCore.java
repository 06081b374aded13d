/*
 * Holds the process-wide SDK state. That is the settings loaded from the classpath when the single
 * instance is built, the signed-in Account that other classes read through getAccount, and the
 * listener that receives agent messages.
 */
package com.tortatix.sdk.core;

import com.tortatix.sdk.core.bean.Account;
import com.tortatix.sdk.core.util.Log2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * SDK core: the settings read once from tortatix_sdk.properties, the signed-in account and the
 * game's hook for customer-service messages.
 */
public final class LibCore {
    /**
     * volatile so that the double-checked getInstance never sees a half-built instance from
     * another thread.
     */
    private static volatile LibCore instance;
    private final Properties settings = new Properties();
    private final Account account = new Account();

    /**
     * Called with every message the agent sends; the game may replace it.
     */
    public MsgListener mMsglistener = new MsgListener() {
        @Override
        public void onMessage(String msg) {
            Log2.debug("LibCore", "onMessage: " + msg);
        }
    };

    public interface MsgListener {
        public void onMessage(String msg);
    }

    private LibCore() {
        // Loaded once per process; an IOException is only printed, so later lookups return null
        // for whatever wasn't read.
        InputStream in = LibCore.class.getClassLoader().getResourceAsStream("tortatix_sdk.properties");
        try {
            settings.load(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static LibCore getInstance() {
        if (instance == null) {
            synchronized (LibCore.class) {
                if (instance == null) {
                    instance = new LibCore();
                }
            }
        }
        return instance;
    }

    public String getSetting(String name) {
        return settings.getProperty(name);
    }

    public int getAppId() {
        // Integer.parseInt throws NumberFormatException when the key is missing or not a number;
        // getChannelId behaves the same way.
        return Integer.parseInt(getSetting("appId"));
    }

    public int getChannelId() {
        return Integer.parseInt(getSetting("channelId"));
    }

    public String getAppKey() {
        return getSetting("appKey");
    }

    public boolean isDebug() {
        // False unless the setting is "true" in any letter case, including when the setting is
        // missing.
        return Boolean.parseBoolean(getSetting("debug"));
    }

    public Account getAccount() {
        return account;
    }
}
