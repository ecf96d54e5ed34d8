package com.evsavex.c;

public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public ValidationException() {super();}
	public ValidationException(String s) {super(s);};
}
