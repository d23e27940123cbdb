// Stand-in for the TUTK P2P SDK (com.tutk.IOTC.sP2PTunnelSessionInfo): a tunnel session's info.
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {
}
