/*
 * Handles a pick in a dialog of cinema names. The chosen index selects a name, cinemaIdMap maps it
 * to an Integer id, that id as text goes to promptCitySwitch, and then the dialog closes.
 */
package com.garvario.detail;

import android.content.DialogInterface;

import java.util.HashMap;

class CinemaPickerListener implements android.content.DialogInterface.OnClickListener {
	final MovieCinemaActivity activity;
	private final HashMap cinemaIdMap;
	private final String cinemaNames[];

	CinemaPickerListener(MovieCinemaActivity activity,HashMap cinemaIdMap, String cinemaNames[])
	{
		super();
		this.activity=activity;
		this.cinemaIdMap = cinemaIdMap;
		this.cinemaNames = cinemaNames;
	}

	@Override
	public void onClick(DialogInterface dialog, int cinemaIndex) {
		 // cinemaIndex must fall within cinemaNames, and that name must be a key of cinemaIdMap,
		 // for the cast and toString to succeed.
		 activity.promptCitySwitch(((Integer) this.cinemaIdMap.get(this.cinemaNames[cinemaIndex])).toString());
	     dialog.cancel();
	}
}
