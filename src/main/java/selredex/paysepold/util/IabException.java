package selredex.paysepold.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IAB exception has an associated IAB result (the error).
 * To get the IAB result, call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Holds the response code and message. The exception message is copied from it once, at
     * construction.
     */
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    /**
     * r must be non-null, since its message is read at once. cause may be null.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    /**
     * Builds the result from the raw response code and message, then keeps the cause.
     */
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
    
    public void IabExceptionSkip()
    {
    	int sum =0;
    	for(int i=0;i<20;i++)
    	{
    		sum+=i;
    	}
    	System.out.println(sum);
    }
    
    
    public void IabExceptionInit()
    {
    	for(int i=0;i<60;i++)
    	{
    		System.out.print("test");
    	}
    }
}
