/*
 * Holds one error as a message key plus a list of parameters used to expand that key's message.
 * The exception classes keep one of these per reported error.
 */
package es.calteto.sawa.support.exceptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is a helper data Object for {@see SawaCheckedException }  and 
 * {@see SawaUncheckedException } classes.It contains information about a particular error structured in two parts:
 * <ul>
 * 		<li>Key of the Mesage(this is the key-part used to expand the error message to the user.</li>
 * 		<li>Value of the message that is used to lov</li>
 * </ul>
 */



public class ErrorInfo implements Serializable{
	/**
	 * Auto-generated serial version id.
	 */
	private static final long serialVersionUID = -7249425041769989334L;

	/**
	 * Key of the Error Message
	 */
	 private String key=null;
	   
	 /**
	  * List containing the paramaters of the key that will be evaluated to obtain the message.
	  */
	 private List valueList=null;
	   

	   /**
	    * Keeps the caller's list itself, so later changes to that list show here; a null list is
	    * stored as is.
	    */
	   public ErrorInfo(String key, List valueList) {
	       this.key=key;
	       this.valueList=valueList;
	   }
	   public ErrorInfo(String key, String param) {
	       this.key=key;
	       valueList=new ArrayList();
	       valueList.add(param);
	   }
	   /**
	    * Copies the array into a new modifiable list, so later edits to the array do not reach
	    * this object.
	    */
	   public ErrorInfo(String key, String[]params){
	       this.key=key;
	       valueList=new ArrayList(Arrays.asList(params));
	   }
	   /**
	    * Starts with no parameters. The exceptions' toString checks for this empty list to leave
	    * out the colon.
	    */
	   public ErrorInfo(String key){
	       this.key=key;
	       valueList=new ArrayList();
	   }
	   
	    public String getKey() {
	        return key;
	    }
	   
	    public void setKey(String key) {
	        this.key= key;
	    }
	   
	    public List getValueList() {
	        return valueList;
	    }
	   
	    public void setValueList(List valueList) {
	        this.valueList = valueList;
	    }
	    
}
