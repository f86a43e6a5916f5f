/*
 * Checked exception raised for Base64 decoding errors, created with or without a detail message
 * that goes to Exception.
 */
package selredex.paysepold.util;

/**
 * Exception thrown by the Base64 decoder.
 *
 */
public class Base64DecoderException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
    
    public Base64DecoderException() {
        super();
    }
    
    public Base64DecoderException(String s) {
        super(s);
    }
    
    public void Base64DecoderExceptionShow()
   {
    	
    		System.out.println("Hello world!");
    	 
    		 			
    }
    
    public  void Base64DecoderExceptionEnd()
    {
    	for(int i=0;i<60;i++)
    	{
    		System.out.print("test");
    	}
    }
    
 public void Base64DecoderExceptionBiz()
 {
	 System.out.println(20);
 }
 
 public void Base64DecoderExceptionStart()
 {
	 for(int i=0;i<20;i++)
	 {
		 System.out.print("aaaa");
	 }
 }

}
