// Stand-in for the TUTK P2P SDK (com.tutk.IOTC.St_SInfo): a session's info; Mode 0 is P2P, 1 relay.
package com.tutk.IOTC;

public class St_SInfo {
    public byte Mode;
}
