/*
 * Mutable holder for the current music track: its name, artist, source package and whether it is
 * playing.
 */
package com.privedex.datamodel;

import android.util.Log;

public class TrackItem {
	private String trackName;
	private String trackArtis;
	private String trackPackage;
	private boolean isPlaying;

	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		// Writes a debug log under the tag TEST each time a name is stored.
		Log.d("TEST", "Music set track " + trackName);
		this.trackName = trackName;
	}

	public String getTrackArtis() {
		return trackArtis;
	}

	public void setTrackArtis(String trackArtis) {
		this.trackArtis = trackArtis;
	}

	public String getTrackPackage() {
		return trackPackage;
	}

	public void setTrackPackage(String trackPackage) {
		this.trackPackage = trackPackage;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
}
