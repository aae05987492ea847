package com.zalrelix.doctor;

public final class Manifest {
	/**
	 * Holds permission name strings declared by this package, for use in permission checks.
	 */
	public static final class permission {
		/**
		 * <p>
		 * The right to receive the JPUSH_MESSAGE.
		 */
		public static final java.lang.String JPUSH_MESSAGE = "com.zalrelix.doctor.permission.JPUSH_MESSAGE";

	}
}
