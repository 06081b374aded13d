// Stand-in for the Android port's AndroidConnectionConfiguration, which Smack 3.2.1 from Maven
// Central lacks: a ConnectionConfiguration for a host and port, with no DNS SRV look-up.
package org.jivesoftware.smack;

public class AndroidConnectionConfiguration extends ConnectionConfiguration {
    public AndroidConnectionConfiguration(String host, int port) {
        super(host, port);
    }
}
