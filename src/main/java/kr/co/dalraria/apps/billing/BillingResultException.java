/*
 * A checked exception that carries a BillingResult. The result's message becomes the exception
 * message, and the code-and-message constructors build that result first.
 */
package kr.co.dalraria.apps.billing;

public class BillingResultException extends Exception {
	BillingResult result;
	
	public BillingResultException(int code, String message) {
		this(new BillingResult(code, message));
	}
	
	public BillingResultException(int code, String message, Exception cause) {
		this(new BillingResult(code, message), cause);
	}
	
	public BillingResultException(BillingResult result) {
		this(result, null);
	}
	
	/**
	 * The result must be non-null, because its message is read before the field is stored.
	 */
	public BillingResultException(BillingResult result, Exception cause) {
		super(result.getMessage(), cause);
		this.result = result;
	}
	
	public BillingResult getResult() {
		return result;
	}
}
