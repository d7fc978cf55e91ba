// Stand-in for the service engine's context factory: the context's properties are the JVM's system properties (-D options).
package com.ai.bmg.bcof.engine.context;

import java.util.Properties;

public class ContextFactory {

	public static Properties getContext() {
		return System.getProperties();
	}
}
