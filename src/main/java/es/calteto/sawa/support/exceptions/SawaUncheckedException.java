/*
 * Unchecked counterpart of the checked exception. It keeps the same ordered ErrorInfo list, filled
 * by key constructors and addError, read by index and rendered by toString, and it also reports
 * the number of entries. Since it extends RuntimeException, business methods can throw it without
 * declaring it.
 */
package es.calteto.sawa.support.exceptions;

import java.util.ArrayList;

/**
 *  This class represents a generic Unchecked Exception that will be thrown in any of the bussiness methods of all
 *  SawaBE applications. 
 *  This class implements an Error Stack for the bussiness methods of the application.
 *  Each Exception contains a Generic message(for which the same heiracky as in the Checked Bussiness Exceptions
 *  are followed, the list of errors with the corresponding parameters of the messages.
 */

public class SawaUncheckedException extends RuntimeException{
	/**
	 * ArrayList containing error information.
	 */
	protected ArrayList errorList=new ArrayList();

	/**
	 * Default constructor.
	 * @param defaultKey. Default key for the error message of this exception.
	 */
	public SawaUncheckedException(String defaultKey) {
		// The key is both the Throwable message and index 0 of the list, with no parameters.
		super(defaultKey);
		ErrorInfo errorInfo=new ErrorInfo(defaultKey);
		errorList.add(errorInfo);
	}

	/**
	 * Default Constructor.
	 *
	 */
	public SawaUncheckedException(){
		// The list starts empty, so getErrorListSize returns 0 and toString returns an empty
		// string.
		super();
	}
	
	
	/**
	 * This constructor is used to encapsulate the original Exception in which the specified Throwable is thrown.
	 * @param cause Original Throwable that caused this Exception to be thrown.
	 */
	public SawaUncheckedException(Throwable cause){
		// Only Throwable stores the cause; no list entry is created from it.
		super(cause);		
	}
	
	/**
	 * Constructor of the class with a default message and the throwable that will be the cause of this Exception.
	 * @param defaultMessage Default message for the exception.
	 * @param cause Exception that will be the origin of this Exception
	 */
	public SawaUncheckedException(String defaultMessage, Throwable cause) {
		// The message is treated like a key: it becomes an entry with no parameters as well as the
		// Throwable message.
		super(defaultMessage, cause);
		ErrorInfo errorInfo=new ErrorInfo(defaultMessage);
		errorList.add(errorInfo);
	}

	/**
	 * This method adds a new Error message to the list of errors of the Exception. 
	 * The error includes the error key that will be used to extract the message from 
	 * the .properties file.
	 * @param key Key of the message in the key- value
	 */
	public void addError(String key){
		// Appends at the end, so with a key constructor the first added error sits at index 1.
		ErrorInfo errorInfo=new ErrorInfo(key);
		errorList.add(errorInfo);
	}

	/**
	 * Method that adds a new Error message to the list of Errors of the Exception. 
	 * The Error includes the error key that will be used to extract the message from the properties file
	 * and a set of parameters that will be used to perform the expansion of the message.
	 * @param key Key of the message in the key-value.
	 * @param oneParam first parameter to be used to expand the message.
	 */
	public void addError(String key, String oneParam){
		ErrorInfo errorInfo=new ErrorInfo(key, oneParam);
		errorList.add(errorInfo);
	}
	

	/**
	 * Method that adds an error to the list of error messages.
	 * @param key Key of the Error Message
	 * @param params String Array containing all parameters that will be used 
	 * 		  to expand the message.
	 */
	public void addError(String key, String []params){
		ErrorInfo errorInfo=new ErrorInfo(key, params);
		errorList.add(errorInfo);
	}

	/**
	 * Method that retrieves the ErrorKey or default exception message
	 * @param index
	 * @return String with the error key or exception defaultMessage message
	 */
	public String getErrorFromList(int index) {
			// Indexes below 0, or at or beyond the list size, return null rather than throwing.
			if (index>=0 && index< errorList.size()){
			ErrorInfo info=(ErrorInfo)errorList.get(index);
			return info.getKey();
		}
		return null;
	}

	/**
	 * Method that returns the parameters of the error message in a String array.
	 * @return String array which each position containing a parameter. Note that the index
	 * of the parameter passed to the ExceptionError addError methods is irrevelant
	 */
	public String[] getParamFromList(int index) {
			if (index>=0 && index< errorList.size()){
			ErrorInfo info=(ErrorInfo)errorList.get(index);
			// Builds a fresh String array on each call; an entry with only a key gives an empty
			// array.
			return (String[])info.getValueList().toArray(new String[0]);
		}
		return null;
		
	}

	/**
	 * Method that formats the exception error erporting the error keys in the
	 * back-end .properties file and the list of parameters.
	 * @return A String with the formatted error.
	 */
	public String toString(){
		// Joins entries as key, an optional colon, comma-separated parameters and a closing
		// semicolon. For example, entry e.a with no parameters and entry e.b with x and y produce
		// e.a;e.b:x,y; Neither the class name nor the message appears.
		String message=new String();
		for (int i=0; i<errorList.size(); i++){
			ErrorInfo errorInfo=(ErrorInfo) errorList.get(i);
			message+=errorInfo.getKey();
			//Only adds if there are parametes to be shown.
			if (errorInfo.getValueList().size()!=0)
				message+=":";
			for (int j=0; j<errorInfo.getValueList().size(); j++){
				message+=errorInfo.getValueList().get(j);
				if (j< errorInfo.getValueList().size()-1)
					message+=",";
			}
			message+=";";
		}
		return message;
	}


	/**
	 * Method that returns the number of elements in the Error List.
	 * @return number of Error Messages in the List.
	 */
	public int getErrorListSize(){
	    // Use this as the bound for getErrorFromList and getParamFromList: valid indexes run from
	    // 0 to size minus one.
	    return errorList.size();
	}
}
