/*
 * Holds the list of notifications decoded from a server reply, on top of FairytailResult; the list
 * starts empty rather than null.
 */
package com.game.net;

import java.util.ArrayList;
import java.util.List;

public class NotificationResult extends FairytailResult {
	private List<FairytailNotification> result = new ArrayList<FairytailNotification>();

	public List<FairytailNotification> getResult() {
		return result;
	}

	public void setResult(List<FairytailNotification> result) {
		this.result = result;
	}
	
}
