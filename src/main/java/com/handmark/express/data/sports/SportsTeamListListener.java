/*
 * Callback receiving a team list for the request it answers.
 */
package com.handmark.express.data.sports;

public interface SportsTeamListListener
{
	public void onTeamListAvailable(int request, TeamList teamlist);
}
