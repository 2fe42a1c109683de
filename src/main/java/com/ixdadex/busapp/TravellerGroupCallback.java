/*
 * Callback that receives the chosen traveller group type together with a nationality string.
 */
package com.ixdadex.busapp;

import com.ixdadex.busapp.rest.models.TravellerGroupType;

public interface TravellerGroupCallback {

	void onTravellerGroupSelected(TravellerGroupType type, String nationality);

}
