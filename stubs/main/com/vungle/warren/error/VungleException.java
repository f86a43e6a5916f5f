// Stand-in for the Vungle SDK: error with a code.
package com.vungle.warren.error;

public class VungleException extends Exception {
	public static final int NO_AD_LOADED = 1, EMPTY_PLACEMENT = 2, NOT_INITIALIZED = 9;
	private final int code;

	public VungleException(int code) {
		super("VungleException code " + code);
		this.code = code;
	}

	public int getExceptionCode() {
		return code;
	}
}
