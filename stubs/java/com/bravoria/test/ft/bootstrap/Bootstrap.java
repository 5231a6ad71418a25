// Stands for the bootstrap that an enabled Java runtime loads as an assistive technology to join its applications to the tool; joining another JVM is a host part, so it joins nothing.
package com.bravoria.test.ft.bootstrap;

/**
 * Named in accessibility.properties (assistive_technologies) of an enabled Java runtime and
 * shipped as rational_ft_bootstrap.jar; the Java runtime creates it when AWT starts.
 */
public class Bootstrap {
	public Bootstrap() {
	}
}
