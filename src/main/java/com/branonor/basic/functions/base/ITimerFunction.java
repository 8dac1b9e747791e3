/*
 * Contract for components that fire an action after a delay; updateTimer restarts that countdown,
 * using the ticket the implementer stores.
 */
package com.branonor.basic.functions.base;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;

public interface ITimerFunction {

	void doExecute();
	
	Action getTimeoutAction();
	
	Clock.Ticket getTicket();
	
	void setTicket(Clock.Ticket ticket);
	
	BRelTime getTimeout();
			
	BComponent getThis();
		
	default void updateTimer() 
	{
		final Clock.Ticket ticket = getTicket();
		// Cancelling the old ticket first means repeated calls restart one pending timeout instead
		// of stacking several.
		if (null != ticket) ticket.cancel();
		
		setTicket(Clock.schedule(getThis(), getTimeout(), getTimeoutAction(), null));
	}
}
