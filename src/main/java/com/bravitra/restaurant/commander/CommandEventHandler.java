/*
 * Commander's handler thread reports commands here: CommandComplete with the parsed response,
 * ExceptionOccured on failure.
 */
package com.bravitra.restaurant.commander;

import com.bravitra.restaurant.protocol.ServerResponse;

public interface CommandEventHandler {
	void CommandComplete(ServerResponse result);
	void ExceptionOccured(Exception e);
}
