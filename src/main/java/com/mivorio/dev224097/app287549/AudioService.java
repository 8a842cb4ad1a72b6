/*
 * Names the playback states carried by audio broadcasts and holds nothing else.
 */
package com.mivorio.dev224097.app287549;

/**
 * The playback states that an audio broadcast names; no player is part of this app.
 */
final class AudioService {

	enum State {
		Preparing, Stopped, Playing, Paused
	}

	private AudioService() {
	}
}
