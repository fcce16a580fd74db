/*
 * Defines a checked Throwable that carries a message plus an integer code and a type string, both
 * set only by the three-argument constructor.
 */
package com.dorrara.android;

public class DorraraError extends Throwable{

	private static final long serialVersionUID = 1L;
	private int mErrorCode;
    private String mErrorType;
    public DorraraError() {
        super();
    }

    public DorraraError(String msg) {
        super(msg);
    }
    
    /**
     * The failingUrl argument becomes the value getErrorType returns, while the other constructors
     * leave the code at 0 and the type null.
     */
    public DorraraError(String message, String failingUrl,int errorCode) {
        super(message);
        this.mErrorType = failingUrl;
        this.mErrorCode = errorCode;
    }

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorType() {
		return mErrorType;
	}


    

}
