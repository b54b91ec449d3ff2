package com.ralvanix.rapidSpell;

/**
 * Thrown when there is no current bad word.
 */
public class NoCurrentBadWordException extends Exception{

	/**
	 * Fixed serial version so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 1334256792162370838L;

	NoCurrentBadWordException(){
		super();
	}

	NoCurrentBadWordException(String msg){
		super(msg);
	}

}
