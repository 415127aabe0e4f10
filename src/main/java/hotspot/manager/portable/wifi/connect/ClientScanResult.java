/*
 * Immutable record of one ARP entry, built by WifiApManager.getClientList; all five fields are set
 * once in the constructor and only read afterwards.
 */
package hotspot.manager.portable.wifi.connect;

/**
 * One entry of the phone's ARP table. The station is the entry's Flags column: 0x2 is a complete
 * entry, 0x0 one that is not (yet) resolved.
 */
public class ClientScanResult {
    private String ipAddr;
    private String hWAddr;
    private String device;
    /**
     * Raw Flags text such as "0x2"; isReachable is derived from it and is true unless this equals
     * "0x0".
     */
    private String station;
    private boolean isReachable;

    public ClientScanResult(String ipAddr, String hWAddr, String device, String station, boolean isReachable) {
        this.ipAddr = ipAddr;
        this.hWAddr = hWAddr;
        // device is the interface column, such as wlan0 in the tests' entries.
        this.device = device;
        this.station = station;
        this.isReachable = isReachable;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    public String getHWAddr() {
        return hWAddr;
    }

    public String getDevice() {
        return device;
    }

    public String getStation() {
        return station;
    }

    public boolean isReachable() {
        return isReachable;
    }
}
