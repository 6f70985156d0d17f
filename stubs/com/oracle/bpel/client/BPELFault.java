/*
 * Stand-in for the BPEL engine's fault class, which no registry serves: a
 * checked exception that carries the fault's name as its message.
 */
package com.oracle.bpel.client;

import javax.xml.namespace.QName;

/**
 * A fault raised by a step of the process.
 */
public class BPELFault extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param faultName the name of the fault.
	 * @param cause     the error that raised it.
	 */
	public BPELFault(QName faultName, Throwable cause) {
		super(faultName.toString(), cause);
	}
}
