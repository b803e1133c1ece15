/*
 * Unchecked argument error that can carry an extra type string alongside its message. The static
 * constants are message texts for callers to pass in. Only the two-string constructor sets that
 * type; the other constructors leave it empty.
 */
package com.eldabex.server;

public class InnerException extends IllegalArgumentException {

	private static final long serialVersionUID = -3890948900473888881L;
	
	public static final String NameCannotNull = "name cannot null";
	
	public static final String ExtensionCannotChange = "extension cannot modify";
	
	public static final String InvalidDateTime = "invalid date time";
	
	public static final String AlreadyExists = "device already exists";

	public static final String InvalidPassord = "Invalid passord";

	public static final String InvalidPassordFormat = "Invalid passord format";

	public static final String CategoryCannotNull = "category cannot null";
	
	public InnerException (){
		
	}
	
	public InnerException(String inner_type, String message) {
		super(message);
		// A null type is stored as the empty string, so getInnerType never returns null.
		this.mInnerType = inner_type == null ? "" : inner_type;
	}

	public InnerException(String message, Throwable cause) {
		super(message, cause);
	}

	public InnerException (Throwable cause) {
		super(cause);
	}
	
	private String mInnerType = "";
	
	public String getInnerType () {
		return this.mInnerType;
	}
}
