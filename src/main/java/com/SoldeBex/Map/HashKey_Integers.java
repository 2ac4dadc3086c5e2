/*
 * Holds one to four ints as a composite hash-map key. Each constructor calls the matching setKey,
 * which stores the values, records how many are used in count and caches their sum as the hash.
 * equals compares count first and then only the used values, so keys of different arity never
 * match even when their values agree.
 */
package com.SoldeBex.Map;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HashKey_Integers
{	
	protected int value1;
	protected int value2;
	protected int value3;
	protected int value4;
	
	/**
	 * Number of values in use, 1 to 4. equals reads only that many, and unused value fields keep
	 * whatever they held before.
	 */
	protected int count;
	/**
	 * The -999999 set by the constructors is replaced at once by setKey.
	 */
	protected int hash;
	
    public HashKey_Integers(int k1)
    {
    	this.count = 0;
    	this.hash = -999999;
    	
        this.setKey(k1);
    }
    public HashKey_Integers(int k1, int k2)
    {    	
    	this.count = 0;
    	this.hash = -999999;
    	
        this.setKey(k1, k2);
    }
    public HashKey_Integers(int k1, int k2, int k3)
    {    	
    	this.count = 0;
    	this.hash = -999999;
    	
        this.setKey(k1, k2, k3);
    }
    public HashKey_Integers(int k1, int k2, int k3, int k4)
    {    	
    	this.count = 0;
    	this.hash = -999999;
    	
        this.setKey(k1, k2, k3, k4);
    }
    
    public int keyCount() {return this.count;}
    
    public int key1() {return this.value1;}
    public int key2() {return this.value2;}
    public int key3() {return this.value3;}
    public int key4() {return this.value4;}
    
	/**
	 * A key must not be reset while it is stored in a HashMap, since the map files it under the
	 * hash it had when inserted.
	 */
	public void setKey(int k1)
	{
		this.value1 = k1;
		
		this.count = 1;
		this.hash = k1;
	}
	
	public void setKey(int k1, int k2)
	{
		this.value1 = k1;
		this.value2 = k2;
		
		this.count = 2;
		// The sum is used as the hash, so (1,2) and (2,1) both hash to 3 and are told apart only
		// by equals. Sums past the int range wrap around.
		this.hash = k1 + k2;
	}
	
	public void setKey(int k1, int k2, int k3)
	{
		this.value1 = k1;
		this.value2 = k2;
		this.value3 = k3;
		
		this.count = 3;
		// As with two values, any order of the same three values gives the same hash; for example,
		// (1,2,3) and (3,2,1) both give 6.
		this.hash = k1 + k2 + k3;
	}
	
	public void setKey(int k1, int k2, int k3, int k4)
	{
		this.value1 = k1;
		this.value2 = k2;
		this.value3 = k3;
		this.value4 = k4;
		
		this.count = 4;
		this.hash = k1 + k2 + k3 + k4;
	}
	
	public int hashCode()
    {
        return this.hash;
    }
	
    /**
     * Returns false for null, for another type or for a different count. With equal counts it
     * checks value1 onward and stops at the first mismatch. Any exception is reported to
     * ExceptionMonitor and treated as not equal.
     */
    public boolean equals(Object an)
    {
    	 try
    	 {
    		 if (an == null) return false;
    		 if (!(an instanceof HashKey_Integers)) return false;
    		        	 
        	 HashKey_Integers other = (HashKey_Integers)an;
        	 
        	 // Different arity, for example (5) versus (5,0), is unequal even though both hash to
        	 // 5.
        	 if (other.keyCount() != this.count) return false;	 
        	 
        	 try
        	 {	 
        		 if (this.count == 1)
        		 {
        			 try
        			 {
        				 try
        	        	 {
	        				 if (this.value1 != other.value1) return false;
	        				 if (this.keyCount() == 1) return true;
        	        	 }
        	        	 catch (Exception inner)
        	        	 {
        	        		 throw inner;
        	        	 }
        			 }
        			 catch (Exception e)
        			 {
        				 throw e;
        			 }        			
        		 }	 
        		 if (this.count == 2)
        		 {			
        			 try
        			 {
        				 if (this.value1 != other.value1) return false;
        				 if (this.value2 != other.value2) return false;
        				 if (this.keyCount() == 2) return true;
        			 }
        			 catch (Exception e)
        			 {
        				 throw e;
        			 }
        		 }
        		 if (this.count == 3)
        		 {		
        			 try
        			 {
        				 try
        	        	 {
	        				 if (this.value1 != other.value1) return false;
	        				 if (this.value2 != other.value2) return false;
	        				 if (this.value3 != other.value3) return false;
	        				 if (this.keyCount() == 3) return true;
        	        	 }
        	        	 catch (Exception inner)
        	        	 {
        	        		 throw inner;
        	        	 }
        			 }
        			 catch (Exception e)
        			 {
        				 throw e;
        			 }
        		 }
        		 if (this.count == 4)
        		 {		
        			 try
        			 {
        				 try
        	        	 {
	        				 if (this.value1 != other.value1) return false;
	        				 if (this.value2 != other.value2) return false;
	        				 if (this.value3 != other.value3) return false;
	        				 if (this.value4 != other.value4) return false;
	        				 return true;
        	        	 }
        	        	 catch (Exception inner)
        	        	 {
        	        		 throw inner;
        	        	 }
        			 }
        			 catch (Exception e)
        			 {
        				 throw e;
        			 }
        		 }
        	 }
        	 catch (Exception ee)
        	 {
        		 throw ee;
        	 }
        	 
        	 // Reached only if count is outside 1 to 4, which no setKey here sets.
        	 return false;
    	 }
    	 catch (Exception ex)
    	 {
    		 ExceptionMonitor.add(ex);
    		 return false;
    	 }
    }	
}
