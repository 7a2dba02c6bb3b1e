/*
 * A checked exception for billing failures that carries at most a message and never a cause.
 */
package kr.co.dalraria.apps.billing;

public class BillingException extends Exception {

	private static final long serialVersionUID = 1L;

	public BillingException() {
		super();
	}
	
	public BillingException(String msg) {
		super(msg);
	}

}
