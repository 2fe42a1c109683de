/*
 * Callback interface notified with the LocationRep that a user has selected.
 */
package com.ixdadex.busapp;

import com.ixdadex.busapp.rest.models.LocationRep;

interface LocationCallback {
	void onLocationSelected(LocationRep location);
}
