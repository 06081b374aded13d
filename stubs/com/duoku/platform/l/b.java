// Stand-in for the Duoku platform's login callback.
package com.duoku.platform.l;

public interface b {
    public void a(int status, Object obj);

    public void a(int status, int errCode, String errString);
}
