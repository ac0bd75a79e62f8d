package com.elvomex.handofgod.iface;

import com.elvomex.handofgod.model.Sport;

/**
 * Defines team selection events for left or right pan
 *
 */
public interface OnSelectTeamListener
{
	public void onLeftTeamSelected(Sport sport);
	
	public void onRightTeamSelected(Sport sport);
}
