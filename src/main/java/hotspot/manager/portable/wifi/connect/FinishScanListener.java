/*
 * Callback for a finished ARP scan; the list is empty when the table could not be read.
 */
package hotspot.manager.portable.wifi.connect;

import java.util.ArrayList;

/**
 * Receives the clients that WifiApManager.getClientList found, on the main thread.
 */
public interface FinishScanListener {

    void onFinishScan(ArrayList<ClientScanResult> clients);
}
