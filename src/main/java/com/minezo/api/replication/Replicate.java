package com.minezo.api.replication;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.ReplicationReceiver;

import java.util.Map;

/**
 * Runs one replication from the source device and records the outcome as a system event.
 */
class Replicate implements Runnable {
	private Map<String, String> device;
	private int type;

	public Replicate(Map<String, String> device, int type) {
		this.device = device;
		this.type = type;
	}

	@Override
	public void run() {
		// Only a return of 0 logs the completed event; any other value logs the failure event.
		if(ReplicationReceiver.replicateFromSource(device, type) == 0) {
			// Write source configuration replication completed event to system event log.
			IWSSJNI.WriteCREventLog(0);
		} else {
			// Write source configuration replication fail event to system event log.
			IWSSJNI.WriteCREventLog(1);
		}
	}
}
