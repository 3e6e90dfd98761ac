package com.rensavel.listeners.tablet;

/**
 * A tablet pane that collapses (onContract, the activity shows its expand button) and comes back
 * (onExpand).
 */
public interface ExpandListener {

	void onExpand();

	void onContract();
}
