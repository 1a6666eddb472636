/*
 * Stand-in for the Huawei HMS push agent (com.huawei.android.hms.agent.HMSAgent), which is not on
 * Maven Central. Only destroy() is called (MaApplication.onTerminate on EMUI). The project never
 * connects the agent (nothing writes the SP_HUAWEI_PUSH_* prefs), so there is no connection to
 * release here.
 */
package com.huawei.android.hms.agent;

public final class HMSAgent {

	private HMSAgent() {
	}

	/** Releases the agent's connection; the agent is never connected in this project. */
	public static void destroy() {
	}
}
