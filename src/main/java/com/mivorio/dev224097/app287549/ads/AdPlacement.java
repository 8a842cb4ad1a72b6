/*
 * The banner positions that AdLoader.loadAd accepts.
 */
package com.mivorio.dev224097.app287549.ads;

/**
 * Where on a screen a banner is placed.
 */
public enum AdPlacement {
	CONTENT
}
